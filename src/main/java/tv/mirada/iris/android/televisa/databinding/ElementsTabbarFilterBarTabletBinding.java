/*
 * Collects the tablet filter bar's six views from an already inflated root. These are the two
 * SelectorViews, the sort-by group, its title and two buttons. There is no inflate method, so bind
 * is the only way in, and it either returns a binding with every field set or throws. getRoot
 * hands back the root LinearLayout that was passed to bind.
 */
package tv.mirada.iris.android.televisa.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.mirada.iris.android.androidcomponents.common.SelectorView;

import tv.mirada.iris.android.inspire.izzigo.R;

/**
 * The views of elements_tabbar_filter_bar_tablet: the type and subcategory selectors and the sort-
 * by group with its title and two buttons.
 */
public final class ElementsTabbarFilterBarTabletBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Typed as a LinearLayout; if the view carrying this id is of another class, bind fails with
     * ClassCastException instead of the missing-view message.
     */
    @NonNull
    public final LinearLayout orderByFilterGroup;

    @NonNull
    public final Button sortByButton1;

    @NonNull
    public final Button sortByButton2;

    @NonNull
    public final TextView sortByFilterTitle;

    @NonNull
    public final SelectorView subcategorySelector;

    @NonNull
    public final SelectorView typeSelector;

    /**
     * Parameters follow the same alphabetical order as bind's lookups; swapping two of the same
     * type, such as sortByButton1 and sortByButton2 or the two selectors, would still compile but
     * bind each field to the other's view.
     */
    private ElementsTabbarFilterBarTabletBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout orderByFilterGroup,
            @NonNull Button sortByButton1,
            @NonNull Button sortByButton2,
            @NonNull TextView sortByFilterTitle,
            @NonNull SelectorView subcategorySelector,
            @NonNull SelectorView typeSelector) {
        this.rootView = rootView;
        this.orderByFilterGroup = orderByFilterGroup;
        this.sortByButton1 = sortByButton1;
        this.sortByButton2 = sortByButton2;
        this.sortByFilterTitle = sortByFilterTitle;
        this.subcategorySelector = subcategorySelector;
        this.typeSelector = typeSelector;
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
    public static ElementsTabbarFilterBarTabletBinding bind(@NonNull View rootView) {
        // After a break, id still holds the id of the failed lookup; checks run alphabetically by
        // id name, so if both selectors are missing, subcategorySelector is reported rather than
        // typeSelector.
        int id;
        missingId: {
            id = R.id.orderByFilterGroup;
            LinearLayout orderByFilterGroup = ViewBindings.findChildViewById(rootView, id);
            if (orderByFilterGroup == null) {
                break missingId;
            }

            id = R.id.sortByButton1;
            Button sortByButton1 = ViewBindings.findChildViewById(rootView, id);
            if (sortByButton1 == null) {
                break missingId;
            }

            id = R.id.sortByButton2;
            Button sortByButton2 = ViewBindings.findChildViewById(rootView, id);
            if (sortByButton2 == null) {
                break missingId;
            }

            id = R.id.sortByFilterTitle;
            TextView sortByFilterTitle = ViewBindings.findChildViewById(rootView, id);
            if (sortByFilterTitle == null) {
                break missingId;
            }

            id = R.id.subcategorySelector;
            // The lookup only requires that the view with this id be a SelectorView; any other
            // class fails at this assignment with ClassCastException.
            SelectorView subcategorySelector = ViewBindings.findChildViewById(rootView, id);
            if (subcategorySelector == null) {
                break missingId;
            }

            id = R.id.typeSelector;
            SelectorView typeSelector = ViewBindings.findChildViewById(rootView, id);
            if (typeSelector == null) {
                break missingId;
            }

            return new ElementsTabbarFilterBarTabletBinding((LinearLayout) rootView, orderByFilterGroup, sortByButton1, sortByButton2, sortByFilterTitle, subcategorySelector, typeSelector);
        }
        // Reached only through a break; getResourceName yields the name of the missing id so the
        // message says which view was absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
