/*
 * Feeds the phone's screen into a WebRTC video source. The projection's virtual display renders
 * into the SurfaceTexture of surfaceTextureHelper; once the helper listens with this sink, each
 * frame reaches onFrame, which hands it to capturerObserver. createVirtualDisplay needs
 * mediaProjection, surfaceTextureHelper, width and height to be set first. changeCaptureFormat,
 * stopCapture and the delayed resize all lock the instance, so a resize never runs against a
 * display that stopCapture has released. After stopCapture the capturer counts as disposed, and
 * changeCaptureFormat throws.
 */
package app.firetv.listeners;

import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.util.Log;
import android.view.Surface;
import android.widget.Toast;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;
import de.zallarex.screen.mirroring.app.firetv.R;

import org.webrtc.CapturerObserver;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * The Supermode screen capturer: a virtual display of the projection draws into the helper's texture,
 * and each frame goes on to the video source's observer. SignalingDataListener sets its fields and
 * starts it; the activity owns the projection and stops it.
 */
public class ScreenCapturer implements VideoSink {

    // delay before the virtual display takes a new format
    public static int retryDelayMs = 0;

    public MainActivityBase activity;
    public Intent mediaProjectionPermissionResultData;
    public MediaProjection.Callback mediaProjectionCallback;
    public MediaProjectionManager mediaProjectionManager;
    public MediaProjection mediaProjection;
    public SurfaceTextureHelper surfaceTextureHelper;
    public CapturerObserver capturerObserver;
    public VirtualDisplay virtualDisplay;
    public int width;
    public int height;
    /**
     * stopCapture tears down the helper, observer, display and callback only while this is true. A
     * second stopCapture therefore does nothing more than mark the capturer disposed.
     */
    public boolean captureStarted;
    /**
     * Set by stopCapture and never cleared in this class, so a capturer serves one session only;
     * checkNotDisposed reads it.
     */
    public boolean isDisposed;

    public ScreenCapturer(MainActivityBase activity, Intent mediaProjectionPermissionResultData) {
        this.activity = activity;
        this.mediaProjectionPermissionResultData = mediaProjectionPermissionResultData;
        // The projection callback only logs the stop; stopCapture unregisters it from
        // mediaProjection.
        this.mediaProjectionCallback = new MediaProjection.Callback() {
            @Override
            public void onStop() {
                Log.i("de.zallarex.screen.mirroring.app.firetv.MainActivityBase", "MediaProjection stopped");
            }
        };
    }

    public void checkNotDisposed() {
        if (isDisposed) {
            throw new RuntimeException("capturer is disposed.");
        }
    }

    public void createVirtualDisplay() {
        // The texture is sized before the display is made, so the first frames already have the
        // display's width and height.
        surfaceTextureHelper.setTextureSize(width, height);
        virtualDisplay = mediaProjection.createVirtualDisplay("WebRTC_ScreenCapture", width, height, 400,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION, new Surface(surfaceTextureHelper.getSurfaceTexture()),
                null, null);
    }

    @Override
    public void onFrame(VideoFrame frame) {
        capturerObserver.onFrameCaptured(frame);
    }

    /**
     * The new size is stored even before capture starts, so createVirtualDisplay then uses it.
     * Example: 1280x720 while a display runs posts a resize to 1280x720 on the helper's handler
     * after retryDelayMs.
     */
    public synchronized void changeCaptureFormat(int width, int height, int framerate) {
        checkNotDisposed();
        this.width = width;
        this.height = height;
        // before capture starts the new size is simply used at the start
        if (virtualDisplay != null) {
            // The posted task reads width and height again when it runs. So if two calls come
            // quickly, both resizes apply the latest size.
            surfaceTextureHelper.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    synchronized (ScreenCapturer.this) {
                        // Checked again under the lock, because stopCapture may have released the
                        // display between posting and running.
                        if (virtualDisplay != null) {
                            // a projection makes one display: it is resized
                            surfaceTextureHelper.setTextureSize(ScreenCapturer.this.width, ScreenCapturer.this.height);
                            virtualDisplay.resize(ScreenCapturer.this.width, ScreenCapturer.this.height, 400);
                        }
                    }
                }
            }, retryDelayMs);
        }
    }

    // ends capture for good; the projection is left to the activity
    public synchronized void stopCapture() {
        // Marked first, even when capture never started, so changeCaptureFormat fails from now on.
        isDisposed = true;
        if (captureStarted) {
            captureStarted = false;
            surfaceTextureHelper.stopListening();
            capturerObserver.onCapturerStopped();
            if (virtualDisplay != null) {
                virtualDisplay.release();
                virtualDisplay = null;
            }
            mediaProjection.unregisterCallback(mediaProjectionCallback);
        }
    }

    /**
     * Tells the user that screen capture could not start.
     */
    public static class CaptureFailedRunnable implements Runnable {

        public final ScreenCapturer capturer;

        public CaptureFailedRunnable(ScreenCapturer capturer) {
            this.capturer = capturer;
        }

        @Override
        public void run() {
            // The toast uses the capturer's activity as its context; the runnable has to run on a
            // thread with a looper, such as the UI thread.
            Toast.makeText(capturer.activity, R.string.capture_failed_toast, Toast.LENGTH_LONG).show();
        }
    }
}
