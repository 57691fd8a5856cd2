// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database): not the real library; only the members this app calls.
package com.google.firebase.database.snapshot;

/** A value of the tree: a Map for an inner node, else String/Long/Double/Boolean, or null. */
public final class Node {
    private final Object value;

    public Node(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
