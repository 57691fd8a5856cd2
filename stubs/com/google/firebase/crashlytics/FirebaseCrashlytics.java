// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics): not the real library; only the members this app calls.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Recorded exceptions are kept in memory (recorded) and logged; nothing is sent. */
public class FirebaseCrashlytics {

    public static final List<Throwable> recorded = Collections.synchronizedList(new ArrayList<Throwable>());

    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void recordException(Throwable t) {
        if (t != null) {
            recorded.add(t);
            Log.e("FirebaseCrashlytics", "recorded exception", t);
        }
    }
}
