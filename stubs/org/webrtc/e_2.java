// Stand-in for WebRTC (org.webrtc, the app's WebRTC build): not the real library; only the members this app calls.
package org.webrtc;

/** EglBase's static methods under their R8 name; b = create. */
public final class e_2 {

    public static EglBase b() {
        return EglBase.create();
    }
}
