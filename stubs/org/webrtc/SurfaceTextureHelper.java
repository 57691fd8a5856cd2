// Stand-in for WebRTC (org.webrtc, the app's WebRTC build): not the real library; only the members this app calls.
package org.webrtc;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;

/** A SurfaceTexture with its own handler thread; it hands no frames to the listener (no GL here). */
public class SurfaceTextureHelper {

    private final HandlerThread thread;
    private final Handler handler;
    private final SurfaceTexture surfaceTexture = new SurfaceTexture(0);

    private SurfaceTextureHelper(String threadName) {
        thread = new HandlerThread(threadName);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Ignores sharedContext; the library builds an EGL context sharing it and a GL texture for the
     * SurfaceTexture.
     */
    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper(threadName);
    }

    public Handler getHandler() {
        return handler;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public void setTextureSize(int textureWidth, int textureHeight) {
        surfaceTexture.setDefaultBufferSize(textureWidth, textureHeight);
    }

    // no frame ever reaches the texture here, so the listener is not kept
    public void startListening(VideoSink listener) {
    }

    public void stopListening() {
    }

    public void dispose() {
        stopListening();
        surfaceTexture.release();
        thread.quitSafely();
    }
}
