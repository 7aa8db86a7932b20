/*
 * Wraps one elements_cell_menu cell: a FrameLayout root that holds the menu icon and its title.
 * bind finds both children under the root and returns the binding, and getRoot returns that same
 * root.
 */
package tv.mirada.iris.android.televisa.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.mirada.iris.android.inspire.izzigo.R;

/**
 * The views of elements_cell_menu: a menu cell's icon and title.
 */
public final class ElementsCellMenuBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView menuImageView;

    @NonNull
    public final TextView menuTitle;

    private ElementsCellMenuBinding(@NonNull FrameLayout rootView,
            @NonNull ImageView menuImageView,
            @NonNull TextView menuTitle) {
        this.rootView = rootView;
        this.menuImageView = menuImageView;
        this.menuTitle = menuTitle;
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
    public static ElementsCellMenuBinding bind(@NonNull View rootView) {
        // id keeps the value of the lookup in progress, so after a break it names the missing
        // child.
        int id;
        missingId: {
            // menuImageView is checked first, so if both children are absent the message names
            // menuImageView.
            id = R.id.menuImageView;
            ImageView menuImageView = ViewBindings.findChildViewById(rootView, id);
            if (menuImageView == null) {
                break missingId;
            }

            id = R.id.menuTitle;
            TextView menuTitle = ViewBindings.findChildViewById(rootView, id);
            if (menuTitle == null) {
                break missingId;
            }

            // The root passed to bind must be a FrameLayout, or this cast throws
            // ClassCastException.
            return new ElementsCellMenuBinding((FrameLayout) rootView, menuImageView, menuTitle);
        }
        // getResourceName turns the numeric id into its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
