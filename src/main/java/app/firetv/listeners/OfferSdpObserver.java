/*
 * Handles the result of creating a WebRTC offer. The offer is first set as the local description,
 * and only after that succeeds is it published for signaling. The published SDP has H264, H265,
 * VP9 and AV1 renamed. It is written with its lowercase type under mirrorId plus "sender", and
 * SenderWriteCompletionListener receives the result. Each failure (no peer connection, no
 * signaling reference, a null description, or a failed set or create) calls fallBackToPushStream,
 * except an empty mirrorId, which reports an error and stops capture.
 */
package app.firetv.listeners;

import android.text.TextUtils;

import androidx.lifecycle.NamedSdpObserver;

import com.google.firebase.database.DatabaseReference;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;

import java.util.HashMap;
import java.util.Map;

import org.webrtc.SessionDescription;

public class OfferSdpObserver extends NamedSdpObserver {
    public final MainActivityBase activity;
    /**
     * The constructor.
     *
     * @param activity The enclosing class object.
     * @param name     Observer name.
     */
    public OfferSdpObserver(MainActivityBase activity, String name) {
        super(name);
        this.activity = activity;
    }

    @Override
    public void onCreateSuccess(final SessionDescription sessionDescription) {
        // Without a peer connection there is nothing to set the description on, so the fallback is
        // taken.
        if (activity.peerConnection != null) {
            activity.peerConnection.setLocalDescription(new NamedSdpObserver("localSetLocalDesc") {
                @Override
                public void onSetSuccess() {
                    if (activity.signalingReference != null) {
                        if (!TextUtils.isEmpty(activity.mirrorId)) {
                            if (sessionDescription != null) {
                                // rename these codecs in the offer so they cannot be negotiated
                                String sdp = sessionDescription.description.replace("H264", "H264disabled");
                                // This is plain substring replacement, so every occurrence is
                                // renamed, rtpmap and fmtp lines included: "H264/90000" becomes
                                // "H264disabled/90000".
                                sdp = sdp.replace("H265", "H265disabled");
                                sdp = sdp.replace("VP9", "VP9disabled");
                                sdp = sdp.replace("AV1", "AV1disabled");

                                Map<String, Object> map = new HashMap<>();
                                // The type enum's toString gives a name such as OFFER, which is
                                // lowered to "offer".
                                map.put("type", sessionDescription.type.toString().toLowerCase());
                                map.put("sdp", sdp);
                                // This is the same child that IceCandidateObserver writes to, so
                                // the offer and the later candidates overwrite one another at that
                                // key.
                                DatabaseReference ref2 = activity.signalingReference.child(activity.mirrorId + "sender");
                                ref2.setValue(map,
                                        new SenderWriteCompletionListener(activity));
                            } else {
                                activity.fallBackToPushStream();
                            }
                        } else {
                            activity.reportError("sendOffer - key is empty", null);
                            activity.stopCapture();
                        }
                    } else {
                        activity.fallBackToPushStream();
                    }
                    // Runs after every branch of a successful set, including the fallback and
                    // error branches.
                    activity.updateEncodingParameters();
                }

                @Override
                public void onSetFailure(String s) {
                    // A failure to set the description and a failure to create the offer both go
                    // to fallBackToPushStream.
                    activity.fallBackToPushStream();
                }
            }, sessionDescription);
        } else {
            activity.fallBackToPushStream();
        }
    }

    @Override
    public void onCreateFailure(String s) {
        // Creation failed, so no local description was set; the push-stream fallback is taken
        // directly.
        activity.fallBackToPushStream();
    }
}
