// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database): not the real library; only the members this app calls.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.core.Path;
import com.google.firebase.database.snapshot.Node;

public class DatabaseReference {

    private final FirebaseDatabase db;
    private final String path;
    /** The location (real name: path). */
    public final Path b;

    DatabaseReference(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path;
        this.b = new Path(path);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(db, FirebaseDatabase.join(path, pathString));
    }

    /** Obfuscated name of child. */
    public DatabaseReference d(String pathString) {
        return child(pathString);
    }

    public Task<Void> setValue(Object value) {
        return g(value, null, null);
    }

    /** setValue with a priority (ignored) and a completion listener. */
    public Task<Void> g(Object value, Node priority, CompletionListener listener) {
        db.write(path, value, listener, this);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return g(null, null, null);
    }

    /** Obfuscated name of removeValue. */
    public Task<Void> f() {
        return removeValue();
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.add(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.remove(path, listener);
    }

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }
}
