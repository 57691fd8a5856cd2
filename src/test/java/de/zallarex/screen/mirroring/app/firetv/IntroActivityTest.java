/*
 * Robolectric tests that search the intro activity's visible views by text. On a free build the
 * general slide shows first, Next brings up the free slide, and Done finishes with RESULT_OK. On a
 * device reporting the Chrome OS ARC feature there is a single slide with its own text and Done at
 * once.
 */
package de.zallarex.screen.mirroring.app.firetv;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    // the shown view with this text, or any shown image for null
    private static View find(View view, String text) {
        // isShown is false when the view or any parent is hidden, so whole hidden slides are
        // skipped and only the current slide can match.
        if (!view.isShown()) return null;
        if (text == null ? view instanceof ImageView && ((ImageView) view).getDrawable() != null
                : view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void freeBuildShowsGeneralThenFreeSlideAndDoneEndsOk() {
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        assertNotNull(find(root, activity.getString(R.string.intro_1_title)));
        assertNotNull(find(root, activity.getString(R.string.intro_1_description)));
        assertNotNull(find(root, null));
        assertNull(find(root, "Skip"));

        // If Next isn't shown, find returns null and the click fails with a NullPointerException
        // rather than an assertion.
        find(root, "Next").performClick();
        assertNotNull(find(root, activity.getString(R.string.intro_4_description_free)));
        find(root, "Done").performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void chromeOsGetsItsOneSlide() {
        // The feature is set before the activity is built, because the slides are already in place
        // when setup returns.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("org.chromium.arc.device_management", true);
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        assertNotNull(find(root, activity.getString(R.string.intro_1_description_chrome_os)));
        assertNotNull(find(root, "Done"));
    }
}
