/*
 * createCamera opens the camera, configures it and returns it. From then on, preview callbacks
 * hand each NV21 frame to frameProcessor, whose loop runs on processingThread, wraps the newest
 * frame with previewSize and passes it to the detector. The camera side and the loop share
 * frameProcessor.lock and one pending-frame slot, so at most one frame waits. stop ends the loop,
 * joins the thread and releases the camera under cameraLock; release does the same and then
 * releases the detector.
 */
package camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.nio.ByteBuffer;

/**
 * Opens the camera and feeds its preview frames to a detector on a processing thread. The fields
 * are set by the capturing activity; CameraSourcePreview opens the camera and starts the thread.
 */
public class CameraSource {

    private static final String TAG = "CameraSource";

    public Context context;
    public Activity activity;

    /**
     * Set before createCamera. facing is matched against Camera.CameraInfo.facing, and the
     * requested size and fps pick the closest supported values.
     */
    public int facing;
    public int requestedPreviewWidth;
    public int requestedPreviewHeight;
    public float requestedFps;
    /**
     * Each mode is applied only when the camera lists it; null keeps the camera's default.
     */
    public String focusMode;
    public String flashMode;

    public final Object cameraLock = new Object();
    public Camera camera;
    /**
     * Set by createCamera to the preview size it chose; the loop builds every Frame with this
     * size.
     */
    public Size previewSize;

    public FrameProcessingRunnable frameProcessor;
    public Thread processingThread;

    // The argument is unused; callers pass null.
    public CameraSource(Object unused) {
    }

    /**
     * Opens the camera with the requested facing and sets the preview size closest to the
     * requested one, the fps range closest to the requested fps, focus and flash modes and the
     * preview callback that hands each frame to frameProcessor.
     */
    public Camera createCamera() {
        // The first camera whose facing matches is taken; -1 means that none matched.
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
                break;
            }
        }
        if (cameraId == -1) {
            throw new RuntimeException("Could not find requested camera.");
        }
        Camera camera = Camera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();

        Camera.Size bestSize = null;
        int minDiff = Integer.MAX_VALUE;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            // Closeness is the sum of the two side differences. Example: asking 1280x720 among
            // 1280x960 (diff 240) and 1920x1080 (diff 1000) picks 1280x960. On a tie the earlier
            // size stays, since only a smaller diff replaces it.
            int diff = Math.abs(size.width - requestedPreviewWidth) + Math.abs(size.height - requestedPreviewHeight);
            if (diff < minDiff) {
                bestSize = size;
                minDiff = diff;
            }
        }
        previewSize = new Size(bestSize.width, bestSize.height);
        parameters.setPreviewSize(bestSize.width, bestSize.height);

        // Ranges are in fps * 1000
        int fps = (int) (requestedFps * 1000.0f);
        int[] bestRange = null;
        minDiff = Integer.MAX_VALUE;
        for (int[] range : parameters.getSupportedPreviewFpsRange()) {
            // Example: 30 fps gives 30000. Range [15000, 30000] scores 15000 and [30000, 30000]
            // scores 0, so the fixed 30 fps range is chosen.
            int diff = Math.abs(fps - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                    + Math.abs(fps - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            if (diff < minDiff) {
                bestRange = range;
                minDiff = diff;
            }
        }
        parameters.setPreviewFpsRange(bestRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                bestRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
        // NV21 is also the format the loop declares for each Frame.
        parameters.setPreviewFormat(ImageFormat.NV21);

        if (focusMode != null && parameters.getSupportedFocusModes().contains(focusMode)) {
            parameters.setFocusMode(focusMode);
        }
        // Cameras without a flash list no flash modes
        if (flashMode != null && parameters.getSupportedFlashModes() != null
                && parameters.getSupportedFlashModes().contains(flashMode)) {
            parameters.setFlashMode(flashMode);
        }
        camera.setParameters(parameters);

        // Each preview frame replaces the pending one in frameProcessor, so frameProcessor must be
        // set before the preview starts.
        camera.setPreviewCallback((data, cam) -> frameProcessor.setNextFrame(data));
        return camera;
    }

    /** Ends the processing thread and closes the camera. */
    public void stop() {
        // Clearing active under the lock and notifying wakes a loop that is waiting for a frame,
        // so it returns instead of waiting on.
        synchronized (frameProcessor.lock) {
            frameProcessor.active = false;
            frameProcessor.lock.notifyAll();
        }
        if (processingThread != null) {
            try {
                // Waits until the loop has returned, so the detector gets no more frames once stop
                // returns. An interrupt here is only logged, and the thread reference is dropped
                // anyway.
                processingThread.join();
            } catch (InterruptedException e) {
                Log.d(TAG, "Frame processing thread interrupted on release.");
            }
            processingThread = null;
        }
        synchronized (cameraLock) {
            if (camera != null) {
                // Runs under cameraLock so that other holders of the lock do not use the camera
                // during release. The callback is cleared first, so no frame is handed over after
                // release.
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            }
        }
    }

    /** Stops and releases the detector. */
    public void release() {
        stop();
        // The detector is released after stop, so the loop no longer calls it by then.
        frameProcessor.detector.release();
    }

    /**
     * Hands the latest preview frame to the detector. Frames that come while the detector is busy
     * replace the pending one.
     */
    public class FrameProcessingRunnable implements Runnable {

        public final Object lock = new Object();
        /**
         * Must be true before the thread starts, since run returns at once when it is false; stop
         * clears it to end the loop.
         */
        public boolean active;

        private final Detector<?> detector;
        /**
         * The one waiting frame; it is null when the loop has taken it or when no frame has come
         * yet.
         */
        private byte[] pendingFrameData;

        public FrameProcessingRunnable(Detector<?> detector) {
            this.detector = detector;
        }

        void setNextFrame(byte[] data) {
            synchronized (lock) {
                // notifyAll wakes the loop if it is waiting for a frame.
                pendingFrameData = data;
                lock.notifyAll();
            }
        }

        @Override
        public void run() {
            while (true) {
                Frame frame;
                synchronized (lock) {
                    // The condition is checked in a loop, so a wake-up without a frame waits
                    // again.
                    while (active && pendingFrameData == null) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            Log.d(TAG, "Frame processing loop terminated.", e);
                            return;
                        }
                    }
                    // stop may clear active while a frame waits; that frame is then dropped and
                    // the loop ends.
                    if (!active) {
                        return;
                    }
                    frame = new Frame.Builder()
                            .setImageData(ByteBuffer.wrap(pendingFrameData), previewSize.getWidth(),
                                    previewSize.getHeight(), ImageFormat.NV21)
                            .build();
                    pendingFrameData = null;
                }
                // receiveFrame runs outside the lock, so new frames can arrive meanwhile and
                // setNextFrame never waits for the detector.
                detector.receiveFrame(frame);
            }
        }
    }
}
