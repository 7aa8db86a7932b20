/*
 * Binds the seven views of a strip layout in two ways. inflate inflates elements_strip_layout and
 * passes the root to bind; a caller can also call bind on a root it already has. Either way, the
 * result holds final references to the views found under that root. getRoot returns the root
 * itself so it can be added to the screen.
 */
package tv.mirada.iris.android.televisa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.mirada.iris.android.inspire.izzigo.R;

/**
 * The views of elements_strip_layout that a strip shows: its titles, its action button, the row
 * of cells, the progress bar and the error texts.
 */
public final class ElementsStripLayoutBinding implements ViewBinding {
    /**
     * Kept private and reached only through getRoot, whose ConstraintLayout return type narrows
     * ViewBinding's View so callers need no cast.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView errorCodeTextView;

    @NonNull
    public final TextView errorTextView;

    @NonNull
    public final Button stripActionButton;

    @NonNull
    public final ProgressBar stripProgressBar;

    @NonNull
    public final RecyclerView stripRecyclerView;

    @NonNull
    public final TextView stripSubtitle;

    @NonNull
    public final TextView stripTitle;

    private ElementsStripLayoutBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView errorCodeTextView, @NonNull TextView errorTextView,
            @NonNull Button stripActionButton, @NonNull ProgressBar stripProgressBar,
            @NonNull RecyclerView stripRecyclerView, @NonNull TextView stripSubtitle,
            @NonNull TextView stripTitle) {
        this.rootView = rootView;
        this.errorCodeTextView = errorCodeTextView;
        this.errorTextView = errorTextView;
        this.stripActionButton = stripActionButton;
        this.stripProgressBar = stripProgressBar;
        this.stripRecyclerView = stripRecyclerView;
        this.stripSubtitle = stripSubtitle;
        this.stripTitle = stripTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Passes no parent, so the inflated root gets no layout params from a parent and is left
     * unattached for the caller to add.
     */
    @NonNull
    public static ElementsStripLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ElementsStripLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always given false so that it returns the inflated root, which bind
        // needs, rather than the parent; the parent, when given, still supplies the root's layout
        // params. If attachToParent is true while parent is null, parent.addView throws
        // NullPointerException.
        View root = inflater.inflate(R.layout.elements_strip_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after addView, so when a view is missing the root is already in the parent by
        // the time the exception is thrown.
        return bind(root);
    }

    /**
     * Every view must be found under rootView, or a NullPointerException names the first missing
     * one.
     */
    @NonNull
    public static ElementsStripLayoutBinding bind(@NonNull View rootView) {
        // Each id is stored before its lookup so a break leaves the failing id here; lookups run
        // in alphabetical order of id names, so with stripTitle and errorTextView both missing,
        // errorTextView is reported.
        int id;
        missingId: {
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

            id = R.id.stripActionButton;
            // The generic lookup casts to the declared type at this assignment, so a view with
            // this id that is not a Button fails with ClassCastException here rather than giving
            // null.
            Button stripActionButton = ViewBindings.findChildViewById(rootView, id);
            if (stripActionButton == null) {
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

            id = R.id.stripSubtitle;
            TextView stripSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (stripSubtitle == null) {
                break missingId;
            }

            id = R.id.stripTitle;
            TextView stripTitle = ViewBindings.findChildViewById(rootView, id);
            if (stripTitle == null) {
                break missingId;
            }

            return new ElementsStripLayoutBinding((ConstraintLayout) rootView, errorCodeTextView,
                    errorTextView, stripActionButton, stripProgressBar, stripRecyclerView,
                    stripSubtitle, stripTitle);
        }
        // Reached only by a break, since a full match returns above; getResourceName turns the
        // integer id into its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
