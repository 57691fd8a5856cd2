/*
 * Sends each local ICE candidate to the signaling database. A candidate becomes a map with type
 * "candidate", its SDP line, mid, m-line index and server URL. The map is written under
 * signalingReference to the child named mirrorId plus "sender", and
 * DuplicateSenderWriteCompletionListener receives the write's result. An empty mirrorId reports an
 * error and stops capture.
 */
package app.firetv.listeners;

import android.text.TextUtils;

import com.google.android.gms.measurement.internal.AppHelpers;
import com.google.firebase.database.DatabaseReference;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;

import java.util.Map;

import org.webrtc.IceCandidate;

public class IceCandidateObserver extends PeerConnectionObserver {
    public final MainActivityBase activity;
    /**
     * The constructor.
     *
     * @param activity The enclosing class object.
     * @param name     Observer name.
     */
    public IceCandidateObserver(MainActivityBase activity, String name) {
        super(name);
        this.activity = activity;
    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        // Without a signaling reference the candidate is dropped and fallBackToPushStream is called
        // instead.
        if (activity.signalingReference != null) {
            if (!TextUtils.isEmpty(activity.mirrorId)) {
                if (iceCandidate != null) {
                    Map<String, Object> map = AppHelpers.newMap("type", "candidate");
                    map.put("candidate", iceCandidate.sdp);
                    map.put("sdpMid", iceCandidate.sdpMid);
                    map.put("sdpMLineIndex",
                            iceCandidate.sdpMLineIndex);
                    map.put("serverUrl", iceCandidate.serverUrl);
                    // This is the same child key that OfferSdpObserver uses: mirrorId "abc" writes
                    // to "abcsender". Firebase setValue replaces what is stored there, so each
                    // candidate overwrites the value written before it.
                    DatabaseReference ref2 = activity.signalingReference.child(activity.mirrorId + "sender");
                    ref2.setValue(map,
                            new DuplicateSenderWriteCompletionListener(activity));
                } else {
                    // A null candidate is not written; it takes the fallBackToPushStream path.
                    activity.fallBackToPushStream();
                }
            } else {
                // With no key there is no place to write, so an error is reported and capture
                // stops instead of taking the fallback.
                activity.reportError("sendCandidate - key is empty", null);
                activity.stopCapture();
            }
        } else {
            activity.fallBackToPushStream();
        }
    }
}
