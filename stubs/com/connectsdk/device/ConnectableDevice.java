// Stand-in for ConnectSDK (com.connectsdk:connect-sdk-android): not the real library; only the members this app calls.
package com.connectsdk.device;

import android.os.Handler;
import android.os.Looper;

import com.connectsdk.service.DIALService;
import com.connectsdk.service.capability.Launcher;

import java.util.ArrayList;
import java.util.List;

/** A TV on the network (made only by a test here): connect() reports ready on the main thread. */
public class ConnectableDevice {

    private final String ipAddress;
    private final String friendlyName;
    private final String modelName;
    private final DIALService launcher = new DIALService();
    private final List<ConnectableDeviceListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;

    public ConnectableDevice(String ipAddress, String friendlyName, String modelName) {
        this.ipAddress = ipAddress;
        this.friendlyName = friendlyName;
        this.modelName = modelName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getModelName() {
        return modelName;
    }

    public void addListener(ConnectableDeviceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ConnectableDeviceListener listener) {
        listeners.remove(listener);
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect() {
        handler.post(() -> {
            connected = true;
            for (ConnectableDeviceListener listener : new ArrayList<>(listeners)) {
                listener.onDeviceReady(this);
            }
        });
    }

    public void disconnect() {
        connected = false;
        for (final ConnectableDeviceListener listener : new ArrayList<>(listeners)) {
            handler.post(() -> listener.onDeviceDisconnected(this));
        }
    }

    public Launcher getLauncher() {
        return launcher;
    }

    public <T> T getCapability(Class<T> controllerClass) {
        return controllerClass.isInstance(launcher) ? controllerClass.cast(launcher) : null;
    }
}
