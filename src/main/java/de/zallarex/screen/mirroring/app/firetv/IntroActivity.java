/*
 * Runs a short intro slide deck and finishes with RESULT_OK when the user completes it. onCreate
 * locks the screen to portrait unless MainActivity.rotationAllowed is set. It then picks the
 * slides: ChromeOS devices get a single slide with their own description, and other devices get
 * the first slide plus, in the free version, a second slide with no image. The skip button is
 * hidden and the progress button is on, so the usual way out is Done.
 */
package de.zallarex.screen.mirroring.app.firetv;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro2;

import app.shared.common.core.base.ui.SlideFactory;
import app.shared.common.core.base.ui.SlideFragment;
import app.status.AdTracker;

public class IntroActivity extends AppIntro2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // MainActivity.rotationAllowed is a static flag read only at creation, so changing it
        // later does not affect an intro that is already showing.
        if (!MainActivity.rotationAllowed) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // This must be assigned before the AdTracker checks below run. The application context is
        // used so that the static field does not hold on to this activity.
        AdTracker.appContext = this.getApplicationContext();

        if (AdTracker.isChromeOsDevice()) {
            String title = this.getResources().getString(R.string.intro_1_title);
            String description = this.getResources().getString(R.string.intro_1_description_chrome_os);
            int   imageId   = R.drawable.icon512;
            int   color     = Color.parseColor("#ffffff");

            addSlide(SlideFactory.create(title, description, imageId, color));
        } else {
            {
                String title = this.getResources().getString(R.string.intro_1_title);
                String description = this.getResources().getString(R.string.intro_1_description);
                int   imageId   = R.drawable.icon512;
                int   color     = Color.parseColor("#ffffff");

                addSlide(SlideFactory.create(title, description, imageId, color));
            }

            // This is reached only on non-ChromeOS devices, so ChromeOS users never see the
            // free-version slide.
            if (AdTracker.isFreeVersion()) {
                String title = this.getResources().getString(R.string.intro_4_title);
                String description = this.getResources().getString(R.string.intro_4_description_free);
                int   color     = Color.parseColor("#ffffff");

                // Slide without image, with default typefaces and text colours
                Fragment slide = new SlideFragment();
                // The slide is built by hand instead of through SlideFactory because it needs a
                // drawable of 0. Each setting is passed to SlideFragment as a named Bundle
                // argument.
                Bundle args = new Bundle();
                args.putString("title", title);
                args.putString("title_typeface", null);
                args.putString("desc", description);
                args.putString("desc_typeface", null);
                args.putInt("drawable", 0);
                args.putInt("bg_color", color);
                args.putInt("title_color", 0);
                args.putInt("desc_color", 0);
                slide.setArguments(args);
                addSlide(slide);
            }
        }

        // With skip hidden, onSkipPressed is only reached if a skip button is shown again
        // elsewhere. Both exit paths still set the same result.
        showSkipButton(false);
        setProgressButtonEnabled(true);
    }

    @Override
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // The result is set before finish so the caller receives RESULT_OK rather than the default
        // cancelled result.
        setResult(RESULT_OK);
        finish();
    }

}
