/*
 * Inflates or wraps a content-filters layout with a ScrollView root and exposes its title and the
 * LinearLayout that holds the filter groups. inflate attaches through addView when asked and
 * always finishes in bind, which finds both views or throws.
 */
package tv.mirada.iris.android.televisa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.mirada.iris.android.inspire.izzigo.R;

/**
 * The views of fragment_my_content_filters: the screen's title and the list that holds the groups
 * of choices.
 */
public final class FragmentMyContentFiltersBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final TextView myContentFiltersTitle;

    @NonNull
    public final LinearLayout myContentFiltersGroups;

    private FragmentMyContentFiltersBinding(@NonNull ScrollView rootView,
            @NonNull TextView myContentFiltersTitle,
            @NonNull LinearLayout myContentFiltersGroups) {
        this.rootView = rootView;
        this.myContentFiltersTitle = myContentFiltersTitle;
        this.myContentFiltersGroups = myContentFiltersGroups;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentMyContentFiltersBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false, so the returned view is the layout's root and not parent. The
        // parent only lends its layout params.
        View root = inflater.inflate(R.layout.fragment_my_content_filters, parent, false);
        // parent must be non-null when attachToParent is true, or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Every view must be found under rootView, or a NullPointerException names the first missing
     * one.
     */
    @NonNull
    public static FragmentMyContentFiltersBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The title is looked up first, so if both views are missing the exception names
            // my_content_filters_title.
            id = R.id.my_content_filters_title;
            TextView myContentFiltersTitle = ViewBindings.findChildViewById(rootView, id);
            if (myContentFiltersTitle == null) {
                break missingId;
            }

            id = R.id.my_content_filters_groups;
            LinearLayout myContentFiltersGroups = ViewBindings.findChildViewById(rootView, id);
            if (myContentFiltersGroups == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the root is not a ScrollView.
            return new FragmentMyContentFiltersBinding((ScrollView) rootView, myContentFiltersTitle, myContentFiltersGroups);
        }
        // This is reached only through a break, with id holding the ID that was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
