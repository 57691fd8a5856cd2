// Stand-in for Google Mobile Vision (com.google.android.gms:play-services-vision): not the real library; only the members this app calls.
package com.google.android.gms.vision;

import android.util.SparseArray;

/** Gives each new item id a tracker from the factory, updates it while the item is seen, ends it when gone. */
public class MultiProcessor<T> implements Detector.Processor<T> {

    private final Factory<T> factory;
    private final SparseArray<Tracker<T>> trackers = new SparseArray<>();

    private MultiProcessor(Factory<T> factory) {
        this.factory = factory;
    }

    @Override
    public void receiveDetections(Detector.Detections<T> detections) {
        SparseArray<T> items = detections.getDetectedItems();
        for (int i = 0; i < items.size(); i++) {
            int id = items.keyAt(i);
            T item = items.valueAt(i);
            Tracker<T> tracker = trackers.get(id);
            if (tracker == null) {
                tracker = factory.create(item);
                trackers.put(id, tracker);
                tracker.onNewItem(id, item);
            }
            tracker.onUpdate(detections, item);
        }
        for (int i = trackers.size() - 1; i >= 0; i--) {
            // One frame without an item ends its tracker here; the real MultiProcessor first calls
            // onMissing and waits out a gap of frames (default 3) before onDone.
            if (items.indexOfKey(trackers.keyAt(i)) < 0) {
                trackers.valueAt(i).onDone();
                trackers.removeAt(i);
            }
        }
    }

    @Override
    public void release() {
        for (int i = 0; i < trackers.size(); i++) {
            trackers.valueAt(i).onDone();
        }
        trackers.clear();
    }

    public interface Factory<T> {
        Tracker<T> create(T item);
    }

    public static class Builder<T> {
        private final Factory<T> factory;

        public Builder(Factory<T> factory) {
            this.factory = factory;
        }

        public MultiProcessor<T> build() {
            return new MultiProcessor<>(factory);
        }
    }
}
