/*
 * Holds the tab bar screen's views: the tabs, the filters bar container, the components list and
 * the no-results text. inflate inflates elements_tabbar_layout and hands the root to bind, which
 * finds each view and builds the binding. bind can also be used directly on a root inflated
 * elsewhere. Only the three-argument inflate exists, so a caller must always state the parent and
 * whether to attach.
 */
package tv.mirada.iris.android.televisa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;

import tv.mirada.iris.android.inspire.izzigo.R;

/**
 * The views of elements_tabbar_layout: the tabs, the filters bar, the list of the selected tab's
 * components and the text shown when that tab is empty.
 */
public final class ElementsTabbarLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RecyclerView componentsRecyclerView;

    @NonNull
    public final FrameLayout filtersBar;

    @NonNull
    public final TextView noResultsTextView;

    @NonNull
    public final TabLayout tabLayout;

    private ElementsTabbarLayoutBinding(@NonNull LinearLayout rootView,
            @NonNull RecyclerView componentsRecyclerView,
            @NonNull FrameLayout filtersBar,
            @NonNull TextView noResultsTextView,
            @NonNull TabLayout tabLayout) {
        this.rootView = rootView;
        this.componentsRecyclerView = componentsRecyclerView;
        this.filtersBar = filtersBar;
        this.noResultsTextView = noResultsTextView;
        this.tabLayout = tabLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflating with the parent but false gives the root the parent's layout params while keeping
     * the returned view the root itself; addView then attaches it only when asked. With
     * attachToParent true and a null parent, addView throws NullPointerException.
     */
    @NonNull
    public static ElementsTabbarLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.elements_tabbar_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Since bind runs after addView, a root that lacks one of the four views is already inside
        // the parent when bind throws.
        return bind(root);
    }

    /**
     * Every view must be found under rootView, or a NullPointerException names the first missing
     * one.
     */
    @NonNull
    public static ElementsTabbarLayoutBinding bind(@NonNull View rootView) {
        // id is set before every lookup so a break leaves it naming the failed one; checks go
        // alphabetically by id name, so componentsRecyclerView is checked first and tabLayout
        // last, and the earliest missing one is reported.
        int id;
        missingId: {
            id = R.id.componentsRecyclerView;
            RecyclerView componentsRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (componentsRecyclerView == null) {
                break missingId;
            }

            id = R.id.filtersBar;
            FrameLayout filtersBar = ViewBindings.findChildViewById(rootView, id);
            if (filtersBar == null) {
                break missingId;
            }

            id = R.id.noResultsTextView;
            TextView noResultsTextView = ViewBindings.findChildViewById(rootView, id);
            if (noResultsTextView == null) {
                break missingId;
            }

            id = R.id.tabLayout;
            // A view with this id that is not a TabLayout fails at this assignment with
            // ClassCastException rather than reaching the missing-view message.
            TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
            if (tabLayout == null) {
                break missingId;
            }

            return new ElementsTabbarLayoutBinding((LinearLayout) rootView, componentsRecyclerView, filtersBar, noResultsTextView, tabLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
