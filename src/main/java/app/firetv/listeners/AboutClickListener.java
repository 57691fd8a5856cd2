/*
 * Click listener for the about screen whose constructor ignores the activity it is given and whose
 * onClick does nothing.
 */
package app.firetv.listeners;

import android.view.View;

import de.zallarex.screen.mirroring.app.firetv.AboutActivity;

public class AboutClickListener implements View.OnClickListener {
    public AboutClickListener(final AboutActivity activity)
    {

    }
    @Override
    public void onClick(View v)
    {
    }
}
