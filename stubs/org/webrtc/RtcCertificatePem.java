// Stand-in for WebRTC (org.webrtc, the app's WebRTC build): not the real library; only the members this app calls.
package org.webrtc;

public class RtcCertificatePem {

    private RtcCertificatePem() {
    }

    /**
     * Holds no key or PEM data, unlike the library.
     */
    public static RtcCertificatePem generateCertificate(PeerConnection.KeyType keyType, long expires) {
        return new RtcCertificatePem();
    }
}
