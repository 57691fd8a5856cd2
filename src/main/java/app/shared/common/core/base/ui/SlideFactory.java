/*
 * Packs a slide's title, description, drawable and background colour into the argument bundle of a
 * new SlideFragment, which reads them back under the same keys. The typeface and text-colour keys
 * stay unset, so the fragment keeps its defaults for them.
 */
package app.shared.common.core.base.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Makes intro slides with the default typefaces and text colours.
 */
public final class SlideFactory {

    public static Fragment create(String title, String description, int imageDrawable, int bgColor) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("desc", description);
        args.putInt("drawable", imageDrawable);
        args.putInt("bg_color", bgColor);

        Fragment slide = new SlideFragment();
        slide.setArguments(args);
        return slide;
    }
}
