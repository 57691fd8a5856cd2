// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database): not the real library; only the members this app calls.
package com.google.firebase.database;

/** An immutable copy of a node's value at the time of the change. */
public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public Object getValue() {
        return value;
    }
}
