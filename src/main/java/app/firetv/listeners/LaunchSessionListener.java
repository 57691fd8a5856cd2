/*
 * Launch callback that stores the launch session returned on success in activity.launchSession; an
 * error leaves the stored session unchanged.
 */
package app.firetv.listeners;

import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.LaunchSession;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;

public class LaunchSessionListener implements Launcher.AppLaunchListener {

    public final MainActivityBase activity;

    public LaunchSessionListener(MainActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object session) {
        // The Object result is cast, so a value that is not a LaunchSession would throw.
        activity.launchSession = (LaunchSession) session;
    }

    @Override
    public void onError(ServiceCommandError error) {
    }
}
