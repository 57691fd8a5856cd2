package app.firetv.listeners;

import android.view.View;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;

/**
 * A click only forwards to MainActivityBase.toggleSettings. HideActionClickListener does
 * exactly the same.
 */
public class ShowActionClickListener implements View.OnClickListener {
    public final MainActivityBase activity;
    /**
     * The constructor.
     *
     * @param activity The enclosing class object.
     */
    public ShowActionClickListener(MainActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActivityBase.toggleSettings(activity);
    }
}
