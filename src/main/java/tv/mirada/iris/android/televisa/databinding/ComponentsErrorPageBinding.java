/*
 * Holds the typed views of the components_error_page layout: the loading, error and no-results
 * views that a component switches between. bind looks up each child under a FrameLayout root and
 * returns the binding, and getRoot hands back that same root.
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
 * The views of components_error_page: the loading spinner, the error text and the no-results text
 * of a component.
 */
public final class ComponentsErrorPageBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView errorView;

    @NonNull
    public final ProgressBar loadingView;

    @NonNull
    public final TextView noResultsTextView;

    private ComponentsErrorPageBinding(@NonNull FrameLayout rootView,
            @NonNull TextView errorView,
            @NonNull ProgressBar loadingView,
            @NonNull TextView noResultsTextView) {
        this.rootView = rootView;
        this.errorView = errorView;
        this.loadingView = loadingView;
        this.noResultsTextView = noResultsTextView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Every view must be found under rootView, or a NullPointerException names the first missing
     * one.
     */
    @NonNull
    public static ComponentsErrorPageBinding bind(@NonNull View rootView) {
        // id is declared outside the labeled block so that, after a break, it still holds the id
        // whose lookup failed.
        int id;
        // The lookups run in a fixed order: errorView, then loadingView, then noResultsTextView.
        // The first null breaks out, so if errorView and noResultsTextView are both missing, only
        // errorView is reported.
        missingId: {
            id = R.id.errorView;
            TextView errorView = ViewBindings.findChildViewById(rootView, id);
            if (errorView == null) {
                break missingId;
            }

            id = R.id.loadingView;
            ProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
            if (loadingView == null) {
                break missingId;
            }

            id = R.id.noResultsTextView;
            TextView noResultsTextView = ViewBindings.findChildViewById(rootView, id);
            if (noResultsTextView == null) {
                break missingId;
            }

            // This line is reached only when all three views were found, and the root must be a
            // FrameLayout or the cast throws ClassCastException.
            return new ComponentsErrorPageBinding((FrameLayout) rootView, errorView, loadingView, noResultsTextView);
        }
        // getResourceName turns the failed numeric id into its full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
