// Stand-in for Google Mobile Vision (com.google.android.gms:play-services-vision): not the real library; only the members this app calls.
package com.google.android.gms.vision;

/** Follows one detected item from its first frame to its last. */
public class Tracker<T> {

    public void onNewItem(int id, T item) {
    }

    public void onUpdate(Detector.Detections<T> detections, T item) {
    }

    public void onDone() {
    }
}
