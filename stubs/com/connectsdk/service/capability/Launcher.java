// Stand-in for ConnectSDK (com.connectsdk:connect-sdk-android): not the real library; only the members this app calls.
package com.connectsdk.service.capability;

import com.connectsdk.core.AppInfo;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.sessions.LaunchSession;

public interface Launcher {

    /** onSuccess gets the LaunchSession (declared as Object, as the app's listeners override it). */
    interface AppLaunchListener extends ResponseListener<Object> {
    }

    void launchAppWithInfo(AppInfo appInfo, Object params, AppLaunchListener listener);

    void closeApp(LaunchSession launchSession, ResponseListener<Object> listener);
}
