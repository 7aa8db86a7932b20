package tv.mirada.iris.android.androidcomponents.utility;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Runs a batch of UI actions in order, in one message, while the fragment is still added.
 */
public class UIRunnable implements Runnable {

    public final Fragment fragment;
    public final Runnable[] runnables;

    public UIRunnable(Fragment fragment, Runnable... runnables) {
        this.fragment = fragment;
        this.runnables = runnables;
    }

    @Override
    public void run() {
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        for (Runnable runnable : runnables) {
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    /**
     * An action that sets the visibility (View.VISIBLE, INVISIBLE or GONE) of a view that may be
     * null.
     */
    public static Runnable setVisibility(final int visibility, final View view) {
        return new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.setVisibility(visibility);
                }
            }
        };
    }
}
