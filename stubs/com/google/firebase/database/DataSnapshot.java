// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database): not the real library; only the members this app calls.
package com.google.firebase.database;

import com.google.firebase.database.snapshot.IndexedNode;
import com.google.firebase.database.snapshot.Node;

import java.util.Map;

/** An immutable copy of a node's value at the time of the change. */
public class DataSnapshot {
    private final String key;
    /** The node (real name: node). */
    public final IndexedNode a;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.a = new IndexedNode(new Node(value));
    }

    /** exists(). */
    public boolean a() {
        return a.c.getValue() != null;
    }

    public Object getValue() {
        return a.c.getValue();
    }

    public DataSnapshot child(String path) {
        Object v = getValue();
        String k = key;
        for (String s : FirebaseDatabase.split(path)) {
            v = v instanceof Map ? ((Map<?, ?>) v).get(s) : null;
            k = s;
        }
        return new DataSnapshot(k, v);
    }

    public String getKey() {
        return key;
    }
}
