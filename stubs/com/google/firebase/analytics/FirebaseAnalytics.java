// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics): not the real library; only the members this app calls.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Events are kept in memory (events) and logged; nothing is sent. */
public final class FirebaseAnalytics {

    /** Every event logged while collection was enabled: name and parameters. */
    public static final List<Pair<String, Bundle>> events = Collections.synchronizedList(new ArrayList<Pair<String, Bundle>>());

    private static FirebaseAnalytics instance;

    private volatile boolean enabled = true;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** params may be null; callable from any thread. */
    public void logEvent(String name, Bundle params) {
        if (!enabled) {
            return;
        }
        events.add(new Pair<>(name, params));
        Log.i("FirebaseAnalytics", "event " + name + " " + params);
    }
}
