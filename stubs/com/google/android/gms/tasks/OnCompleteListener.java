// Stand-in for Play services Tasks (com.google.android.gms:play-services-tasks): not the real library; only the members this app calls.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
