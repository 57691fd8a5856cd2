/*
 * WebRTC PeerConnection.Observer whose callbacks all do nothing except onRenegotiationNeeded,
 * which writes one debug log line. The log tag is built once per instance, from the runtime
 * class's canonical name plus the string passed to the constructor.
 */
package app.firetv.listeners;

import android.util.Log;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;

public class PeerConnectionObserver implements PeerConnection.Observer {
    /**
     * getClass() is the runtime class, so a subclass logs under its own name; e.g. new
     * PeerConnectionObserver("local") tags as app.firetv.listeners.PeerConnectionObserver local.
     */
    public String tag = this.getClass().getCanonicalName();

    public PeerConnectionObserver(String s) {
        tag += " " + s;
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
    }

    @Override
    public void onIceConnectionReceivingChange(boolean b) {
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
    }

    @Override
    public void onAddStream(MediaStream mediaStream) {
    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
    }

    @Override
    public void onRenegotiationNeeded() {
        Log.d(tag, "onRenegotiationNeeded() called");
    }

    @Override
    public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
    }
}
