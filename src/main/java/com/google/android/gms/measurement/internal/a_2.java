package com.google.android.gms.measurement.internal;

import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's outlined helpers (they sit in this package under this name in the app's own code).
 */
public final class a_2 {

    private a_2() {
    }

    /** The text cut to at most maxEnd characters, from begin. */
    public static String c(String s, int maxEnd, int begin) {
        return s.substring(begin, Math.min(s.length(), maxEnd));
    }

    public static String j(StringBuilder sb, String a, String b) {
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }

    public static Map<String, Object> m(String key, Object value) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /** Styles the snackbar's text and shows it. */
    public static void n(TextView textView, int textColor, int maxLines, Snackbar snackbar) {
        textView.setTextColor(textColor);
        textView.setMaxLines(maxLines);
        snackbar.show();
    }
}
