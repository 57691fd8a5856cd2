// Stand-in for WebRTC (org.webrtc, the app's WebRTC build): not the real library; only the members this app calls.
package org.webrtc;

public class AudioSource {

    AudioSource() {
    }
}
