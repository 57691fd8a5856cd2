// Stand-in for ConnectSDK (com.connectsdk:connect-sdk-android): not the real library; only the members this app calls.
package com.connectsdk.service.sessions;

import com.connectsdk.service.DIALService;
import com.connectsdk.service.capability.listeners.ResponseListener;

public class LaunchSession {

    private final DIALService service;

    public LaunchSession(DIALService service) {
        this.service = service;
    }

    public void close(ResponseListener<Object> listener) {
        service.closeApp(this, listener);
    }
}
