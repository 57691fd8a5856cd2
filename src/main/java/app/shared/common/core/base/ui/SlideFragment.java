/*
 * Builds its view in code: a vertical, centred LinearLayout with the title at 24 sp, the image
 * taking the remaining height, and the description at 16 sp. Everything is read from
 * getArguments(), under the keys SlideFactory writes plus the optional title_typeface,
 * title_color, desc_typeface and desc_color.
 */
package app.shared.common.core.base.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * One intro slide: title, image and description on a coloured background, all taken from the
 * arguments. A drawable, typeface or text colour of 0/null keeps the default.
 */
public class SlideFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        // Arguments are required: a fragment made without them fails at the first read below.
        Bundle args = getArguments();

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // A missing bg_color reads as 0, which is a fully transparent background.
        layout.setBackgroundColor(args.getInt("bg_color"));

        layout.addView(text(context, args.getString("title"), args.getString("title_typeface"),
                args.getInt("title_color"), 24));
        if (args.getInt("drawable") != 0) {
            ImageView image = new ImageView(context);
            image.setImageResource(args.getInt("drawable"));
            // A height of 0 with weight 1 lets the image fill whatever height the two texts leave.
            layout.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        layout.addView(text(context, args.getString("desc"), args.getString("desc_typeface"),
                args.getInt("desc_color"), 16));
        return layout;
    }

    private static TextView text(Context context, String text, String typeface, int color, int size) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(size);
        view.setGravity(Gravity.CENTER);
        // The padding of 32 is in pixels, not dp.
        view.setPadding(32, 32, 32, 32);
        // The typeface is a font file in the assets
        if (typeface != null) {
            // A name that is not in the assets makes createFromAsset throw, and view creation
            // fails with it.
            view.setTypeface(Typeface.createFromAsset(context.getAssets(), typeface));
        }
        // 0 means unset here, so a transparent text colour cannot be chosen through the arguments.
        if (color != 0) {
            view.setTextColor(color);
        }
        return view;
    }
}
