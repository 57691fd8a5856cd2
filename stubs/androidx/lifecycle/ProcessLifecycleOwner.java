// Stand-in for AndroidX Lifecycle (androidx.lifecycle:lifecycle-runtime / lifecycle-process): not the real library; only the members this app calls.
package androidx.lifecycle;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * The lifecycle of the whole app: ON_START when its first activity starts, ON_STOP 700 ms after its last
 * activity stops (so a rotation does not count). It follows the running application, as the real one does
 * from its start-up provider; a new application gets a fresh owner.
 */
public class ProcessLifecycleOwner implements LifecycleOwner {

    static final long TIMEOUT_MS = 700;

    private static ProcessLifecycleOwner instance = new ProcessLifecycleOwner();

    private final LifecycleRegistry registry = new LifecycleRegistry(this);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Application application;
    private int startedCounter;
    private boolean stopSent = true;

    private final Runnable delayedStop = () -> {
        if (startedCounter == 0 && !stopSent) {
            stopSent = true;
            registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        }
    };

    public static ProcessLifecycleOwner get() {
        Application app = ActivityThread.currentApplication();
        if (app != null && instance.application != app) {
            instance = new ProcessLifecycleOwner();
            instance.attach(app);
        }
        return instance;
    }

    private void attach(Application app) {
        application = app;
        registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedCounter++;
                if (startedCounter == 1 && stopSent) {
                    stopSent = false;
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_START);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedCounter--;
                if (startedCounter == 0) {
                    // The 700 ms count from the last stop here. AndroidX counts them from the last
                    // pause and sends ON_STOP only after its delayed ON_PAUSE.
                    handler.postDelayed(delayedStop, TIMEOUT_MS);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            // This stub leaves this and onActivityPaused empty, so the process never reaches
            // RESUMED. AndroidX sends ON_RESUME and a delayed ON_PAUSE.
            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }
}
