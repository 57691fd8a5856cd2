// Stand-in for ConnectSDK (com.connectsdk:connect-sdk-android): not the real library; only the members this app calls.
package com.connectsdk.discovery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.connectsdk.device.ConnectableDevice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds TVs. No TV answers on this machine's network, so devices come only from testAddDevice (test hook);
 * listeners hear of them on the main thread. The device map is keyed by IP address.
 */
public class DiscoveryManager {

    private static DiscoveryManager instance;

    private final Map<String, ConnectableDevice> devices = new LinkedHashMap<>();
    private final List<DiscoveryManagerListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized void init(Context context) {
        instance = new DiscoveryManager();
    }

    public static synchronized DiscoveryManager getInstance() {
        if (instance == null) {
            throw new Error("Call DiscoveryManager.init(Context) first");
        }
        return instance;
    }

    public static synchronized void destroy() {
        instance = null;
    }

    public void addListener(DiscoveryManagerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DiscoveryManagerListener listener) {
        listeners.remove(listener);
    }

    // nothing to search: devices come from testAddDevice
    public void start() {
    }

    public void stop() {
    }

    public Map<String, ConnectableDevice> getAllDevices() {
        return devices;
    }

    /** Test hook: a TV answers discovery; it joins the map and onDeviceAdded is posted. */
    public static void testAddDevice(final ConnectableDevice device) {
        final DiscoveryManager manager = getInstance();
        manager.devices.put(device.getIpAddress(), device);
        manager.handler.post(() -> {
            for (DiscoveryManagerListener listener : new ArrayList<>(manager.listeners)) {
                listener.onDeviceAdded(manager, device);
            }
        });
    }
}
