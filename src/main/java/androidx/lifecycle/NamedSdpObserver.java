/*
 * Lets an SDP create or set call take one object as its observer: each of the four results is
 * written as one debug line under the tag, and nothing else happens unless a subclass overrides
 * that result.
 */
package androidx.lifecycle;

import android.util.Log;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * The app's own SdpObserver base: every event is only logged, so a
 * subclass overrides just the events it needs.
 */
public class NamedSdpObserver implements SdpObserver {

    /**
     * The tag is the class's canonical name plus the caller's suffix, as in PeerConnectionObserver.
     */
    public String tag = this.getClass().getCanonicalName();

    /**
     * The suffix tells instances apart in the log. For an anonymous subclass getCanonicalName()
     * returns null, so with s "offer" the tag becomes "null offer".
     */
    public NamedSdpObserver(String s) {
        tag += " " + s;
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        Log.d(tag, "onCreateSuccess() called");
    }

    @Override
    public void onSetSuccess() {
        Log.d(tag, "onSetSuccess() called");
    }

    @Override
    public void onCreateFailure(String s) {
        Log.d(tag, "onCreateFailure() called with: s = [" + s + "]");
    }

    @Override
    public void onSetFailure(String s) {
        Log.d(tag, "onSetFailure() called with: s = [" + s + "]");
    }
}
