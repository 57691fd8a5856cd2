// Stand-in for ConnectSDK (com.connectsdk:connect-sdk-android): not the real library; only the members this app calls.
package com.connectsdk.service.command;

public class ServiceCommandError extends Error {

    public ServiceCommandError(String message) {
        super(message);
    }
}
