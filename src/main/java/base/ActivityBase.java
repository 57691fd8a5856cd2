/*
 * Every screen that extends this class runs the platform onCreate first and then turns on the
 * action bar's Up arrow. A theme without an action bar gives null, and the arrow is then skipped.
 */
package base;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;

/**
 * The app's common screen: shows the Up arrow in the action bar; the screens handle
 * android.R.id.home themselves.
 */
public class ActivityBase extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
