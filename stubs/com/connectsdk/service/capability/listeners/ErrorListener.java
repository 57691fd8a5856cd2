// Stand-in for ConnectSDK (com.connectsdk:connect-sdk-android): not the real library; only the members this app calls.
package com.connectsdk.service.capability.listeners;

import com.connectsdk.service.command.ServiceCommandError;

public interface ErrorListener {

    void onError(ServiceCommandError error);
}
