// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database): not the real library; only the members this app calls.
package com.google.firebase.database;

/** Never produced by the in-process database (no permissions, no network). */
public class DatabaseError {
}
