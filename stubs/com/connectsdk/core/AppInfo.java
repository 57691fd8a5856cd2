// Stand-in for ConnectSDK (com.connectsdk:connect-sdk-android): not the real library; only the members this app calls.
package com.connectsdk.core;

public class AppInfo {

    private final String id;

    public AppInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
