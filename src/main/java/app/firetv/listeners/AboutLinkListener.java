/*
 * Click handler that opens the about screen, building the intent on the shared application context
 * and starting it from the held activity.
 */
package app.firetv.listeners;

import android.content.Intent;
import android.view.View;

import de.zallarex.screen.mirroring.app.firetv.AboutActivity;
import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;

// opens the About screen
public class AboutLinkListener implements View.OnClickListener {

    public final MainActivityBase activity;

    public AboutLinkListener(MainActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(MainActivityBase.appContext, AboutActivity.class);
        // Suppresses the default transition animation for this screen change.
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(i);
    }
}
