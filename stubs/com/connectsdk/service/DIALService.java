// Stand-in for ConnectSDK (com.connectsdk:connect-sdk-android): not the real library; only the members this app calls.
package com.connectsdk.service;

import android.os.Handler;
import android.os.Looper;

import com.connectsdk.core.AppInfo;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.sessions.LaunchSession;

/**
 * A device's DIAL launcher. No TV answers here: a launch is recorded in the public fields (test-facing) and
 * succeeds with a LaunchSession; closing clears running. Listeners are called on the main thread.
 */
public class DIALService implements Launcher {

    public String appId;
    public Object params;
    public boolean running;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void launchAppWithInfo(AppInfo appInfo, Object params, final AppLaunchListener listener) {
        appId = appInfo.getId();
        this.params = params;
        running = true;
        final LaunchSession session = new LaunchSession(this);
        handler.post(() -> {
            if (listener != null) {
                listener.onSuccess(session);
            }
        });
    }

    @Override
    public void closeApp(LaunchSession launchSession, final ResponseListener<Object> listener) {
        running = false;
        handler.post(() -> {
            if (listener != null) {
                listener.onSuccess(null);
            }
        });
    }
}
