package app.firetv.listeners;

import androidx.lifecycle.NamedSdpObserver;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;

import org.webrtc.SessionDescription;

/**
 * Passed to setRemoteDescription for an incoming answer. Successes do nothing, and any create or
 * set failure calls fallBackToPushStream.
 */
public class LocalSdpObserver extends NamedSdpObserver {

    private final MainActivityBase activity;

    public LocalSdpObserver(MainActivityBase activity, String constraints) {
        super(constraints);
        this.activity = activity;
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
    }

    @Override
    public void onSetSuccess() {
    }

    @Override
    public void onCreateFailure(String s) {
        activity.fallBackToPushStream();
    }

    @Override
    public void onSetFailure(String s) {
        activity.fallBackToPushStream();
    }
}
