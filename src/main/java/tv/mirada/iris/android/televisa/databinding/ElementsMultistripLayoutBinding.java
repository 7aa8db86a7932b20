/*
 * Holds the typed views of elements_multistrip_layout under a LinearLayout root: the error code
 * and error texts, the group title, the progress bar, the strip RecyclerView and the view-more
 * container. There are two inflate overloads, the short one with no parent, and both pass the root
 * to bind. bind looks up the six children in a fixed order and returns the binding once all of
 * them are found.
 */
package tv.mirada.iris.android.televisa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.mirada.iris.android.inspire.izzigo.R;

/**
 * The views of elements_multistrip_layout that a multistrip shows: the group title, the row of
 * cells of all its strips, the strips' view-more buttons, the progress bar and the error texts.
 */
public final class ElementsMultistripLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView errorCodeTextView;

    @NonNull
    public final TextView errorTextView;

    @NonNull
    public final TextView groupTitle;

    @NonNull
    public final ProgressBar stripProgressBar;

    @NonNull
    public final RecyclerView stripRecyclerView;

    @NonNull
    public final LinearLayout viewMoreContainer;

    private ElementsMultistripLayoutBinding(@NonNull LinearLayout rootView,
            @NonNull TextView errorCodeTextView, @NonNull TextView errorTextView,
            @NonNull TextView groupTitle, @NonNull ProgressBar stripProgressBar,
            @NonNull RecyclerView stripRecyclerView, @NonNull LinearLayout viewMoreContainer) {
        this.rootView = rootView;
        this.errorCodeTextView = errorCodeTextView;
        this.errorTextView = errorTextView;
        this.groupTitle = groupTitle;
        this.stripProgressBar = stripProgressBar;
        this.stripRecyclerView = stripRecyclerView;
        this.viewMoreContainer = viewMoreContainer;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ElementsMultistripLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as calling the three-argument form with no parent and no attaching, so the root
        // gets no layout params from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ElementsMultistripLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // When a parent is given, it only supplies layout params here; the root is added to it
        // below only on request.
        View root = inflater.inflate(R.layout.elements_multistrip_layout, parent, false);
        // attachToParent set to true needs a non-null parent, or addView throws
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
    public static ElementsMultistripLayoutBinding bind(@NonNull View rootView) {
        // Declared before the labeled block so that, after a break, it still holds the id that
        // failed.
        int id;
        missingId: {
            // The order is errorCodeTextView, errorTextView, groupTitle, stripProgressBar,
            // stripRecyclerView, viewMoreContainer. If groupTitle and viewMoreContainer are both
            // missing, only groupTitle is named.
            id = R.id.errorCodeTextView;
            TextView errorCodeTextView = ViewBindings.findChildViewById(rootView, id);
            if (errorCodeTextView == null) {
                break missingId;
            }

            id = R.id.errorTextView;
            TextView errorTextView = ViewBindings.findChildViewById(rootView, id);
            if (errorTextView == null) {
                break missingId;
            }

            id = R.id.groupTitle;
            TextView groupTitle = ViewBindings.findChildViewById(rootView, id);
            if (groupTitle == null) {
                break missingId;
            }

            id = R.id.stripProgressBar;
            ProgressBar stripProgressBar = ViewBindings.findChildViewById(rootView, id);
            if (stripProgressBar == null) {
                break missingId;
            }

            id = R.id.stripRecyclerView;
            RecyclerView stripRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (stripRecyclerView == null) {
                break missingId;
            }

            id = R.id.viewMoreContainer;
            // findChildViewById searches the views under rootView, so this id must be on a child
            // and not on the root LinearLayout itself.
            LinearLayout viewMoreContainer = ViewBindings.findChildViewById(rootView, id);
            if (viewMoreContainer == null) {
                break missingId;
            }

            // The root must be a LinearLayout, or this cast throws ClassCastException.
            return new ElementsMultistripLayoutBinding((LinearLayout) rootView, errorCodeTextView,
                    errorTextView, groupTitle, stripProgressBar, stripRecyclerView,
                    viewMoreContainer);
        }
        // Reached only through a break; the thrown message carries the full resource name of the
        // missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
