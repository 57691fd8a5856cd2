// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database): not the real library; only the members this app calls.
package com.google.firebase.database.snapshot;

public final class IndexedNode {
    /** The node (real name: node). */
    public final Node c;

    public IndexedNode(Node node) {
        this.c = node;
    }
}
