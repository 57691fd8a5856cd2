// Stand-in for AppIntro (com.github.paolorotolo:appintro): not the real library; only the members this app calls.
package com.github.paolorotolo.appintro;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/** Shows the added slides one at a time, with Skip and a Next button that reads Done on the last slide. */
public class AppIntro2 extends Activity {

    private final List<Fragment> slides = new ArrayList<>();
    private int current;

    private FrameLayout slideFrame;
    private Button skipButton;
    private Button progressButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        slideFrame = new FrameLayout(this);
        skipButton = new Button(this);
        skipButton.setText("Skip");
        skipButton.setOnClickListener(v -> onSkipPressed(slides.get(current)));
        progressButton = new Button(this);
        progressButton.setOnClickListener(v -> next());

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.END);
        bar.addView(skipButton);
        bar.addView(progressButton);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(slideFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(bar);
        setContentView(root);
    }

    // The subclass adds its slides after super.onCreate, so the first one is shown here
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        showSlide(0);
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
    }

    public void showSkipButton(boolean show) {
        skipButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setProgressButtonEnabled(boolean enabled) {
        progressButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
    }

    public void onSkipPressed(Fragment currentFragment) {
    }

    public void onDonePressed(Fragment currentFragment) {
    }

    /**
     * Moves forward only, on the progress button; there is no swiping and no going back, which
     * AppIntro's pager allows.
     */
    private void next() {
        Fragment old = slides.get(current);
        if (current == slides.size() - 1) {
            onDonePressed(old);
            return;
        }
        showSlide(current + 1);
        onSlideChanged(old, slides.get(current));
    }

    private void showSlide(int index) {
        current = index;
        slideFrame.removeAllViews();
        // The fragment is never attached here: only its onCreateView runs, so onViewCreated and
        // the other lifecycle calls never happen, unlike AppIntro, which hosts the slides through
        // the fragment manager.
        slideFrame.addView(slides.get(index).onCreateView(getLayoutInflater(), slideFrame, null));
        progressButton.setText(index == slides.size() - 1 ? "Done" : "Next");
    }
}
