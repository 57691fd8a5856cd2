// Stand-in for WebRTC (org.webrtc, the app's WebRTC build): not the real library; only the members this app calls.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/** A sender's parameters: one encoding per sender. */
public class RtpParameters {

    public static class Encoding {
        public Integer maxBitrateBps;
        public Integer maxFramerate;
    }

    public final List<Encoding> encodings = new ArrayList<>();

    /**
     * Always one encoding with null limits; the library fills the list from the native sender.
     */
    RtpParameters() {
        encodings.add(new Encoding());
    }
}
