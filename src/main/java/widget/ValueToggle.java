/*
 * Builds its buttons once in the constructor and keeps the chosen index in value. A click first
 * marks the button, then calls the callback; setValue alone only restyles, at full opacity for the
 * chosen button and half for the rest.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A row of buttons, one per position, of which one is selected. The labels come from the string array
 * given as android:entries. Picking a position selects it and tells the callback.
 */
public class ValueToggle extends LinearLayout {

    public interface ResolutionChangeCallback {
        void onValueChanged(int position);
    }

    public ResolutionChangeCallback callback;
    public int value;

    public ValueToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // With no entries attribute the resource id is 0, and getTextArray throws
        // Resources.NotFoundException, so the view can't be inflated without it.
        int entries = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "entries", 0);
        CharSequence[] labels = context.getResources().getTextArray(entries);
        for (int i = 0; i < labels.length; i++) {
            final int position = i;
            Button button = new Button(context);
            button.setText(labels[i]);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setValue(position);
                    if (callback != null) {
                        callback.onValueChanged(position);
                    }
                }
            });
            // Width 0 with weight 1 splits the row evenly; for example, four labels get a quarter
            // each.
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        // Position 0 is selected before any callback can be set, so inflation never fires the
        // callback.
        setValue(0);
    }

    public void setCallback(ResolutionChangeCallback callback) {
        this.callback = callback;
    }

    // selects a position without telling the callback
    public void setValue(int position) {
        value = position;
        for (int i = 0; i < getChildCount(); i++) {
            // A position outside 0 to count-1 is stored in value but leaves every button
            // unselected at half opacity.
            getChildAt(i).setSelected(i == position);
            getChildAt(i).setAlpha(i == position ? 1f : 0.5f);
        }
    }
}
