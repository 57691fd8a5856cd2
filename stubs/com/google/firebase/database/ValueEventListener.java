// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database): not the real library; only the members this app calls.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
