// Stand-in for AndroidX Fragment (androidx.fragment:fragment): not the real library; only the members this app calls.
package androidx.fragment.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** A piece of a screen: its arguments and the view it makes for its host. */
public class Fragment {

    private Bundle arguments;

    /**
     * Always stores args; AndroidX throws IllegalStateException once the fragment is added and its
     * state saved.
     */
    public void setArguments(Bundle args) {
        arguments = args;
    }

    public final Bundle getArguments() {
        return arguments;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }
}
