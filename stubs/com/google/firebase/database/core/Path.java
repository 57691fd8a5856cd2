// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database): not the real library; only the members this app calls.
package com.google.firebase.database.core;

/** A node's location, "a/b/c" ("" is the root). */
public final class Path {
    private final String path;

    public Path(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return "/" + path;
    }
}
