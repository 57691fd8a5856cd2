// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database): not the real library; only the members this app calls.
package com.google.firebase.database;

import com.google.firebase.database.snapshot.IndexedNode;
import com.google.firebase.database.snapshot.Node;

/** An immutable copy of a node's value at the time of the change. */
public class DataSnapshot {
    /** The node (real name: node). */
    public final IndexedNode a;

    DataSnapshot(Object value) {
        this.a = new IndexedNode(new Node(value));
    }

    /** exists(). */
    public boolean a() {
        return a.c.getValue() != null;
    }

    public Object getValue() {
        return a.c.getValue();
    }
}
