/*
 * Launch callback that records the session from a successful launch on the activity and ignores
 * errors, keeping the previous launchSession.
 */
package app.firetv.listeners;

import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.LaunchSession;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;

public class LaunchSessionTracker implements Launcher.AppLaunchListener {

    public final MainActivityBase activity;

    public LaunchSessionTracker(MainActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object session) {
        // The result arrives typed as Object, so this cast throws for any other type.
        activity.launchSession = (LaunchSession) session;
    }

    @Override
    public void onError(ServiceCommandError error) {
    }
}
