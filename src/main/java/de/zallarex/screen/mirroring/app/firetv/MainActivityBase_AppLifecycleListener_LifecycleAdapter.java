/*
 * Forwards activity lifecycle events to the listener: ON_START calls onMoveToForeground and then
 * onAppForegrounded, and ON_STOP calls onMoveToBackground and then onAppBackgrounded. Every other
 * event is ignored.
 */
package de.zallarex.screen.mirroring.app.firetv;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class MainActivityBase_AppLifecycleListener_LifecycleAdapter implements GeneratedAdapter {

    public final MainActivityBase.AppLifecycleListener listener;

    public MainActivityBase_AppLifecycleListener_LifecycleAdapter(MainActivityBase.AppLifecycleListener listener) {
        this.listener = listener;
    }
    @Override
    public void callMethods(LifecycleOwner source, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        // With a logger present, each method runs only if approveCall grants its name; with no
        // logger, each method runs unconditionally.
        boolean hasLogger = logger != null;
        // The onAny pass returns at once, so the methods run only on the pass for their specific
        // event.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                listener.onMoveToForeground();
            }
            if (!hasLogger || logger.approveCall("onAppForegrounded", 1)) {
                listener.onAppForegrounded();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onMoveToBackground", 1)) {
                listener.onMoveToBackground();
            }
            if (!hasLogger || logger.approveCall("onAppBackgrounded", 1)) {
                listener.onAppBackgrounded();
            }
            return;
        }
    }
}
