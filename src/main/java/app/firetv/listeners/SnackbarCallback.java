/*
 * Snackbar callback whose onShown and onDismissed are empty, so attaching it changes nothing; the
 * constructor ignores the activity it is given.
 */
package app.firetv.listeners;

import com.google.android.material.snackbar.Snackbar;

import de.zallarex.screen.mirroring.app.firetv.AboutActivity;

public class SnackbarCallback extends Snackbar.Callback {
    public SnackbarCallback(final AboutActivity activity){}
    @Override
    public void onShown(final Snackbar snackbar) {
    }

    @Override
    public void onDismissed(final Snackbar snackbar, final int event) {
    }
}
