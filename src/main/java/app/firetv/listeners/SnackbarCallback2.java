package app.firetv.listeners;

import com.google.android.material.snackbar.Snackbar;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;

/**
 * Snackbar callback whose show and dismiss hooks do nothing. The activity argument is not kept.
 */
public class SnackbarCallback2 extends Snackbar.Callback {
    /**
     * The constructor.
     *
     * @param activity The enclosing class object.
     */
    public SnackbarCallback2(MainActivityBase activity) {
    }

    @Override
    public void onDismissed(Snackbar snackbar, int event) {
        // Snackbar dismissed
    }

    @Override
    public void onShown(Snackbar snackbar) {
        // Snackbar is shown
    }
}
