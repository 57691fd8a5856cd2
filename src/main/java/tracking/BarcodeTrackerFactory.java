/*
 * Serves as a Vision MultiProcessor factory: each barcode the processor starts tracking gets a
 * fresh BarcodeTracker, which reports to the stored context.
 */
package tracking;

import android.content.Context;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

import de.zallarex.screen.mirroring.app.firetv.barcodereader.BarcodeTracker;

/**
 * Makes one tracker per new barcode, reporting to the context, which must be a
 * BarcodeTracker.BarcodeUpdateListener.
 */
public class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {

    private final Context context;

    // The overlay is not drawn on; callers pass null.
    public BarcodeTrackerFactory(Object overlay, Context context) {
        this.context = context;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        // A context lacking the listener interface fails here with ClassCastException on the first
        // barcode, not in the constructor.
        return new BarcodeTracker((BarcodeTracker.BarcodeUpdateListener) context);
    }
}
