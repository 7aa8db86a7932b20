/*
 * Looks up the four views of a side menu entry under an already inflated root and keeps them in
 * final fields, so callers reach them without searching again. The constructor is private and
 * there is no inflate method, so bind is the only way to get an instance. The caller inflates the
 * layout itself and passes its root view to bind. bind either returns a binding with every field
 * set or throws.
 */
package tv.mirada.iris.android.televisa.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.mirada.iris.android.inspire.izzigo.R;

/**
 * The views of elements_side_menu_item: a side menu entry's icon, title and expand arrow.
 */
public final class ElementsSideMenuItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView expandableIcon;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final LinearLayout menuItemContainer;

    @NonNull
    public final TextView title;

    private ElementsSideMenuItemBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView expandableIcon,
            @NonNull ImageView icon,
            @NonNull LinearLayout menuItemContainer,
            @NonNull TextView title) {
        this.rootView = rootView;
        this.expandableIcon = expandableIcon;
        this.icon = icon;
        this.menuItemContainer = menuItemContainer;
        this.title = title;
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
    public static ElementsSideMenuItemBinding bind(@NonNull View rootView) {
        // id is set before each lookup so that after a break it still holds the id that failed;
        // views are checked in alphabetical order of their id names, so with icon and title both
        // missing, icon is the one reported.
        int id;
        missingId: {
            id = R.id.expandableIcon;
            ImageView expandableIcon = ViewBindings.findChildViewById(rootView, id);
            if (expandableIcon == null) {
                break missingId;
            }

            id = R.id.icon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.menuItemContainer;
            LinearLayout menuItemContainer = ViewBindings.findChildViewById(rootView, id);
            if (menuItemContainer == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the root is not a LinearLayout, even when all
            // four children were found.
            return new ElementsSideMenuItemBinding((LinearLayout) rootView, expandableIcon, icon, menuItemContainer, title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
