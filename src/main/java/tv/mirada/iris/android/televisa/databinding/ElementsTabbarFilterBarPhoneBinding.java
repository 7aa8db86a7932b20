/*
 * Finds the single active-filters text view under an inflated root and keeps it together with that
 * root. bind is the only entry point, so the caller inflates the layout itself and passes the root
 * in.
 */
package tv.mirada.iris.android.televisa.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.mirada.iris.android.inspire.izzigo.R;

/**
 * The views of elements_tabbar_filter_bar_phone: the text of the active filters.
 */
public final class ElementsTabbarFilterBarPhoneBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView activeFiltersTextView;

    /**
     * No checks are made here; bind has already rejected a null view before it calls this
     * constructor.
     */
    private ElementsTabbarFilterBarPhoneBinding(@NonNull LinearLayout rootView,
            @NonNull TextView activeFiltersTextView) {
        this.rootView = rootView;
        this.activeFiltersTextView = activeFiltersTextView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Every view must be found under rootView, or a NullPointerException names the first missing
     * one.
     */
    @NonNull
    public static ElementsTabbarFilterBarPhoneBinding bind(@NonNull View rootView) {
        // With only one view to find, a missing activeFiltersTextView is the only way to reach the
        // throw, and id then holds that view's id for the message.
        int id;
        missingId: {
            id = R.id.activeFiltersTextView;
            TextView activeFiltersTextView = ViewBindings.findChildViewById(rootView, id);
            if (activeFiltersTextView == null) {
                break missingId;
            }

            // A root that is not a LinearLayout fails this cast with ClassCastException.
            return new ElementsTabbarFilterBarPhoneBinding((LinearLayout) rootView, activeFiltersTextView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
