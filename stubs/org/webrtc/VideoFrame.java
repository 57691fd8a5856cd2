// Stand-in for WebRTC (org.webrtc, the app's WebRTC build): not the real library; only the members this app calls.
package org.webrtc;

/** A captured frame (no pixels are carried here). */
public class VideoFrame {
}
