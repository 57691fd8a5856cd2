/*
 * Stateless static helpers; the private constructor keeps the class from being instantiated.
 */
package com.google.android.gms.measurement.internal;

import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.Map;

/**
 * Small helpers the app shares between its classes.
 */
public final class AppHelpers {

    private AppHelpers() {
    }

    /** The text cut to at most maxEnd characters, from begin. */
    public static String truncate(String s, int maxEnd, int begin) {
        // Example: truncate("abcdef", 4, 1) gives "bcd", the characters at indexes 1 to 3. A
        // maxEnd past the end stops at the length, and a begin greater than that end throws
        // StringIndexOutOfBoundsException.
        return s.substring(begin, Math.min(s.length(), maxEnd));
    }

    /** The builder's text with a and b appended. */
    public static String concat(StringBuilder sb, String a, String b) {
        // Appends to the caller's builder, which keeps a and b afterwards.
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }

    /** A mutable map holding the one entry. */
    public static Map<String, Object> newMap(String key, Object value) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /** Styles the snackbar's text and shows it. */
    public static void styleTextAndShow(TextView textView, int textColor, int maxLines, Snackbar snackbar) {
        // The text view is styled before show(), so the first display already has the colour and
        // the line limit.
        textView.setTextColor(textColor);
        textView.setMaxLines(maxLines);
        snackbar.show();
    }
}
