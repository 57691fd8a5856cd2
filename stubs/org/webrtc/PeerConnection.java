// Stand-in for WebRTC (org.webrtc, the app's WebRTC build): not the real library; only the members this app calls.
package org.webrtc;

import android.os.Handler;
import android.os.Looper;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A peer connection without media: it writes an offer with one media section per added track, keeps the
 * descriptions, and after the local description reports one host candidate per section. Every observer call
 * is posted to the main thread (the signalling thread here); none comes after close().
 */
public class PeerConnection {

    public enum TlsCertPolicy { TLS_CERT_POLICY_SECURE, TLS_CERT_POLICY_INSECURE_NO_CHECK }

    public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }

    public enum KeyType { RSA, ECDSA }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public static class IceServer {

        private IceServer() {
        }

        /**
         * The uri is ignored and the server carries no fields, unlike WebRTC, whose IceServer
         * keeps its urls and the TLS policy set on the builder.
         */
        public static Builder builder(String uri) {
            return new Builder();
        }

        public static class Builder {

            private Builder() {
            }

            public Builder setTlsCertPolicy(TlsCertPolicy tlsCertPolicy) {
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer();
            }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;
        public RtcCertificatePem certificate;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        default void onIceCandidate(IceCandidate candidate) {
        }

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        }
    }

    private final Observer observer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<RtpSender> senders = new ArrayList<>();
    private final List<String> streamIds = new ArrayList<>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private boolean closed;
    /** Candidates the remote side sent (test-facing). */
    public final List<IceCandidate> remoteCandidates = new ArrayList<>();

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    private void post(final Runnable r) {
        handler.post(() -> {
            if (!closed) {
                r.run();
            }
        });
    }

    public RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        RtpSender sender = new RtpSender(track);
        senders.add(sender);
        this.streamIds.add(streamIds.isEmpty() ? "-" : streamIds.get(0));
        return sender;
    }

    public List<RtpSender> getSenders() {
        return new ArrayList<>(senders);
    }

    public void createOffer(final SdpObserver sdpObserver, MediaConstraints constraints) {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- " + System.nanoTime() + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        for (int i = 0; i < senders.size(); i++) {
            MediaStreamTrack track = senders.get(i).track();
            boolean video = "video".equals(track.kind());
            sdp.append(video ? "m=video 9 UDP/TLS/RTP/SAVPF 96 98 102 104 45\r\n" : "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\n")
                    .append("c=IN IP4 0.0.0.0\r\na=mid:").append(i).append("\r\na=sendrecv\r\n")
                    .append("a=msid:").append(streamIds.get(i)).append(' ').append(track.id()).append("\r\n")
                    .append(video ? "a=rtpmap:96 VP8/90000\r\na=rtpmap:98 VP9/90000\r\na=rtpmap:102 H264/90000\r\n"
                            + "a=rtpmap:104 H265/90000\r\na=rtpmap:45 AV1/90000\r\n" : "a=rtpmap:111 opus/48000/2\r\n");
        }
        final SessionDescription offer = new SessionDescription(SessionDescription.Type.OFFER, sdp.toString());
        post(() -> sdpObserver.onCreateSuccess(offer));
    }

    /**
     * No onSignalingChange or onIceGatheringChange call is made, unlike WebRTC, which reports the
     * new signalling state and the gathering progress to the observer; candidates here come only
     * from a local interface, never from the configured ICE servers.
     */
    public void setLocalDescription(final SdpObserver sdpObserver, SessionDescription sdp) {
        localDescription = sdp;
        post(sdpObserver::onSetSuccess);
        String address = hostAddress();
        for (int i = 0; i < senders.size(); i++) {
            final IceCandidate candidate = new IceCandidate(String.valueOf(i), i,
                    "candidate:" + (i + 1) + " 1 udp 2122260223 " + address + " " + (50000 + i) + " typ host generation 0");
            post(() -> observer.onIceCandidate(candidate));
        }
    }

    public void setRemoteDescription(final SdpObserver sdpObserver, SessionDescription sdp) {
        remoteDescription = sdp;
        post(sdpObserver::onSetSuccess);
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    /**
     * Always answers true and only stores the candidate, even before a remote description is set,
     * where WebRTC refuses it.
     */
    public boolean addIceCandidate(IceCandidate candidate) {
        remoteCandidates.add(candidate);
        return true;
    }

    public void close() {
        closed = true;
    }

    public void dispose() {
        close();
    }

    // the first IPv4 address of an interface that is up and not loopback
    private static String hostAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (nif.isUp() && !nif.isLoopback()) {
                    for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                        if (address instanceof Inet4Address) {
                            return address.getHostAddress();
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "127.0.0.1";
    }
}
