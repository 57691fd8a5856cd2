/*
 * Passes each barcode that the vision framework starts tracking to the listener given at
 * construction; later updates of the same item are not reported.
 */
package de.zallarex.screen.mirroring.app.firetv.barcodereader;

import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Reports each newly detected barcode to its listener.
 */
public class BarcodeTracker extends Tracker<Barcode> {

    public interface BarcodeUpdateListener {
        void onBarcodeDetected(Barcode barcode);
    }

    private final BarcodeUpdateListener listener;

    public BarcodeTracker(BarcodeUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onNewItem(int id, Barcode item) {
        // The tracking id is not passed on, only the Barcode.
        listener.onBarcodeDetected(item);
    }
}
