// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database): not the real library; only the members this app calls.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One in-process tree of values shared by every reference; no server. Values are stored as
 * Maps (inner nodes), Strings, Longs, Doubles and Booleans. Value listeners get a snapshot on the
 * main looper once when added and after every change under their node; completion listeners are
 * posted after the write.
 */
public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private Object root;
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** For tests: an empty tree with no listeners. */
    public static synchronized void reset() {
        instance = null;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, join("", path));
    }

    static String[] split(String path) {
        List<String> keys = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                keys.add(s);
            }
        }
        return keys.toArray(new String[0]);
    }

    static String join(String parent, String child) {
        StringBuilder sb = new StringBuilder(parent);
        for (String s : split(child)) {
            sb.append(sb.length() == 0 ? "" : "/").append(s);
        }
        return sb.toString();
    }

    synchronized void write(String path, Object value, final DatabaseReference.CompletionListener done,
                            final DatabaseReference ref) {
        Map<Registration, Object> before = new LinkedHashMap<>();
        for (Registration r : registrations) {
            if (related(r.path, path)) {
                before.put(r, get(r.path));
            }
        }
        Object v = copy(value);
        String[] keys = split(path);
        if (keys.length == 0) {
            root = v;
        } else {
            Map<String, Object> m = root instanceof Map ? cast(root) : new HashMap<String, Object>();
            root = m;
            for (int i = 0; i < keys.length - 1; i++) {
                Object c = m.get(keys[i]);
                if (!(c instanceof Map)) {
                    c = new HashMap<String, Object>();
                    m.put(keys[i], c);
                }
                m = cast(c);
            }
            if (v == null) {
                m.remove(keys[keys.length - 1]);
            } else {
                m.put(keys[keys.length - 1], v);
            }
            root = copy(root); // drops maps left empty
        }
        for (Map.Entry<Registration, Object> e : before.entrySet()) {
            Object now = get(e.getKey().path);
            if (!Objects.equals(e.getValue(), now)) {
                deliver(e.getKey(), now);
            }
        }
        if (done != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    done.onComplete(null, ref);
                }
            });
        }
    }

    synchronized void add(String path, ValueEventListener listener) {
        Registration r = new Registration(path, listener);
        registrations.add(r);
        deliver(r, get(path));
    }

    void remove(String path, ValueEventListener listener) {
        for (Registration r : registrations) {
            if (r.path.equals(path) && r.listener == listener) {
                registrations.remove(r);
            }
        }
    }

    private void deliver(final Registration r, final Object value) {
        post(new Runnable() {
            @Override
            public void run() {
                if (registrations.contains(r)) {
                    r.listener.onDataChange(new DataSnapshot(value));
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    // a copy of the value at path (null when absent)
    private Object get(String path) {
        Object n = root;
        for (String k : split(path)) {
            n = n instanceof Map ? ((Map<?, ?>) n).get(k) : null;
        }
        return copy(n);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cast(Object map) {
        return (Map<String, Object>) map;
    }

    private static boolean related(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.equals(b) || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    // deep copy as the database stores it: no nulls or empty maps, whole numbers as Long
    private static Object copy(Object v) {
        if (v instanceof Map) {
            Map<String, Object> m = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                Object c = copy(e.getValue());
                if (c != null) {
                    m.put(String.valueOf(e.getKey()), c);
                }
            }
            return m.isEmpty() ? null : m;
        }
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
            return ((Number) v).longValue();
        }
        if (v instanceof Float) {
            return ((Float) v).doubleValue();
        }
        return v;
    }

    private static final class Registration {
        final String path;
        final ValueEventListener listener;

        Registration(String path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
