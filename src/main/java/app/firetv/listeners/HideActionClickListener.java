package app.firetv.listeners;

import android.view.View;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;

/**
 * Routes clicks to toggleSettings, exactly as ShowActionClickListener does.
 */
public class HideActionClickListener implements View.OnClickListener {
    public final MainActivityBase activity;
    /**
     * The constructor.
     *
     * @param activity The enclosing class object.
     */
    public HideActionClickListener(MainActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActivityBase.toggleSettings(activity);
    }
}
