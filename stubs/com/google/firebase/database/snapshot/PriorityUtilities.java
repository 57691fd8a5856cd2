// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database): not the real library; only the members this app calls.
package com.google.firebase.database.snapshot;

import com.google.firebase.database.core.Path;

public final class PriorityUtilities {

    private PriorityUtilities() {
    }

    /** parsePriority: priorities are not kept, so an empty node. */
    public static Node b(Path path, Object priority) {
        return new Node(null);
    }
}
