// Stand-in for WebRTC (org.webrtc, the app's WebRTC build): not the real library; only the members this app calls.
package org.webrtc;

/** The EGL holder; there is no GL here, only a context object to pass around. */
public interface EglBase {

    interface Context {
    }

    Context getEglBaseContext();

    static EglBase create() {
        final Context context = new Context() {
        };
        return () -> context;
    }
}
