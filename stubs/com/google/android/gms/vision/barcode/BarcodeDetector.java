// Stand-in for Google Mobile Vision (com.google.android.gms:play-services-vision): not the real library; only the members this app calls.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/** Decodes the QR code in a frame's luminance plane with ZXing; the code's text is its id. */
public final class BarcodeDetector extends Detector<Barcode> {

    private int formats;

    private BarcodeDetector() {
    }

    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> barcodes = new SparseArray<>();
        // Formats other than QR_CODE yield nothing here, unlike the real detector.
        if ((formats & Barcode.QR_CODE) == 0) {
            return barcodes;
        }
        int width = frame.getMetadata().getWidth();
        int height = frame.getMetadata().getHeight();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                frame.getGrayscaleImageData().array(), width, height, 0, 0, width, height, false);
        try {
            // At most one code per frame is found here, whereas the real detector returns every
            // barcode it sees.
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            Barcode barcode = new Barcode();
            barcode.displayValue = result.getText();
            barcodes.put(result.getText().hashCode(), barcode);
        } catch (ReaderException e) {
            // no code in this frame
        }
        return barcodes;
    }

    public static class Builder {
        private final BarcodeDetector detector = new BarcodeDetector();

        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            detector.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return detector;
        }
    }
}
