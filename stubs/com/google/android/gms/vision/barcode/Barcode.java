// Stand-in for Google Mobile Vision (com.google.android.gms:play-services-vision): not the real library; only the members this app calls.
package com.google.android.gms.vision.barcode;

/** One decoded barcode. */
public class Barcode {

    public static final int QR_CODE = 256;

    public String displayValue;
}
