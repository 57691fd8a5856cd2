// Stand-in for Google Mobile Vision (com.google.android.gms:play-services-vision): not the real library; only the members this app calls.
package com.google.android.gms.vision;

import android.util.SparseArray;

/** Finds items in frames and hands them, keyed by item id, to its processor. */
public abstract class Detector<T> {

    private Processor<T> processor;

    public abstract SparseArray<T> detect(Frame frame);

    public boolean isOperational() {
        // Always true here; the real detector can report false while its native library is not yet
        // available.
        return true;
    }

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    public void receiveFrame(Frame frame) {
        processor.receiveDetections(new Detections<>(detect(frame)));
    }

    public void release() {
        processor.release();
    }

    public interface Processor<T> {
        void receiveDetections(Detections<T> detections);

        void release();
    }

    public static class Detections<T> {
        private final SparseArray<T> items;

        public Detections(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> getDetectedItems() {
            return items;
        }
    }
}
