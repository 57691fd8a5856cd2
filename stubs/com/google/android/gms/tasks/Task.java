// Stand-in for Play services Tasks (com.google.android.gms:play-services-tasks): not the real library; only the members this app calls.
package com.google.android.gms.tasks;

public abstract class Task<T> {

    public abstract boolean isSuccessful();

    public abstract T getResult();

    /** The listener runs on the main thread. */
    public abstract Task<T> addOnCompleteListener(OnCompleteListener<T> listener);
}
