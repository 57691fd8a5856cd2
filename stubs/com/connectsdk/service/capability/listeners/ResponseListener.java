// Stand-in for ConnectSDK (com.connectsdk:connect-sdk-android): not the real library; only the members this app calls.
package com.connectsdk.service.capability.listeners;

public interface ResponseListener<T> extends ErrorListener {

    void onSuccess(T object);
}
