/*
 * Wraps the rentals list's FrameLayout root with its empty-state text and progress spinner. bind
 * looks up the text and then the spinner, and constructs the binding only when both exist;
 * otherwise it throws with the name of the first one absent.
 */
package tv.mirada.iris.android.televisa.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.mirada.iris.android.inspire.izzigo.R;

/**
 * The views of my_rentals_error_page: the loading spinner and the no-rentals text of the rentals
 * list.
 */
public final class MyRentalsErrorPageBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView emptyView;

    @NonNull
    public final ProgressBar progressView;

    /**
     * Private; only bind calls it, after both lookups succeed.
     */
    private MyRentalsErrorPageBinding(@NonNull FrameLayout rootView, @NonNull TextView emptyView,
            @NonNull ProgressBar progressView) {
        this.rootView = rootView;
        this.emptyView = emptyView;
        this.progressView = progressView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MyRentalsErrorPageBinding bind(@NonNull View rootView) {
        // After a break, holds the id that failed: emptyView if both are missing, since it is
        // looked up first.
        int id;
        missingId: {
            id = R.id.emptyView;
            TextView emptyView = ViewBindings.findChildViewById(rootView, id);
            if (emptyView == null) {
                break missingId;
            }

            id = R.id.progressView;
            ProgressBar progressView = ViewBindings.findChildViewById(rootView, id);
            if (progressView == null) {
                break missingId;
            }

            // Requires the root to be a FrameLayout, or the cast throws ClassCastException.
            return new MyRentalsErrorPageBinding((FrameLayout) rootView, emptyView, progressView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
