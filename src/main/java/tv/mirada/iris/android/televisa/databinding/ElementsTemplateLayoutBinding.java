/*
 * Binds the six views of a template layout: title, action button, grid container, progress bar and
 * the two error texts. A caller can call inflate, which inflates elements_template_layout and
 * passes the root to bind. A caller can also call bind on a root it already has. bind returns a
 * binding only when all six views are found under the root and the root is a LinearLayout;
 * otherwise it throws.
 */
package tv.mirada.iris.android.televisa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.mirada.iris.android.inspire.izzigo.R;

/**
 * The views of elements_template_layout that a template shows: its title, its action button, the
 * grid its cells are placed in, the progress bar and the error texts.
 */
public final class ElementsTemplateLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button templateActionButton;

    @NonNull
    public final TextView templateErrorCodeTextView;

    @NonNull
    public final TextView templateErrorTextView;

    @NonNull
    public final FrameLayout templateGrid;

    @NonNull
    public final ProgressBar templateProgressBar;

    @NonNull
    public final TextView templateTitle;

    /**
     * Argument order matches bind's lookup order; templateErrorCodeTextView and
     * templateErrorTextView share a type, so swapping them would compile and bind each field to
     * the other's view. No checks are made here, since bind has already rejected nulls.
     */
    private ElementsTemplateLayoutBinding(@NonNull LinearLayout rootView,
            @NonNull Button templateActionButton, @NonNull TextView templateErrorCodeTextView,
            @NonNull TextView templateErrorTextView, @NonNull FrameLayout templateGrid,
            @NonNull ProgressBar templateProgressBar, @NonNull TextView templateTitle) {
        this.rootView = rootView;
        this.templateActionButton = templateActionButton;
        this.templateErrorCodeTextView = templateErrorCodeTextView;
        this.templateErrorTextView = templateErrorTextView;
        this.templateGrid = templateGrid;
        this.templateProgressBar = templateProgressBar;
        this.templateTitle = templateTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Same as inflate(inflater, null, false): no parent supplies layout params, and the root is
     * left unattached.
     */
    @NonNull
    public static ElementsTemplateLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ElementsTemplateLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach, because attaching there would make it return
        // the parent instead of the inflated root that bind needs; attaching is done by addView
        // below. With attachToParent true, parent must not be null or addView throws
        // NullPointerException.
        View root = inflater.inflate(R.layout.elements_template_layout, parent, false);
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
    public static ElementsTemplateLayoutBinding bind(@NonNull View rootView) {
        // A break leaves id set to the lookup that failed; lookups go in alphabetical order of id
        // names, so if the layout lacks both templateTitle and templateGrid, templateGrid is
        // reported.
        int id;
        missingId: {
            id = R.id.templateActionButton;
            Button templateActionButton = ViewBindings.findChildViewById(rootView, id);
            if (templateActionButton == null) {
                break missingId;
            }

            id = R.id.templateErrorCodeTextView;
            TextView templateErrorCodeTextView = ViewBindings.findChildViewById(rootView, id);
            if (templateErrorCodeTextView == null) {
                break missingId;
            }

            id = R.id.templateErrorTextView;
            TextView templateErrorTextView = ViewBindings.findChildViewById(rootView, id);
            if (templateErrorTextView == null) {
                break missingId;
            }

            id = R.id.templateGrid;
            // The grid is typed as a FrameLayout; a view with this id of another class fails here
            // with ClassCastException instead of the missing-view message.
            FrameLayout templateGrid = ViewBindings.findChildViewById(rootView, id);
            if (templateGrid == null) {
                break missingId;
            }

            id = R.id.templateProgressBar;
            ProgressBar templateProgressBar = ViewBindings.findChildViewById(rootView, id);
            if (templateProgressBar == null) {
                break missingId;
            }

            id = R.id.templateTitle;
            TextView templateTitle = ViewBindings.findChildViewById(rootView, id);
            if (templateTitle == null) {
                break missingId;
            }

            return new ElementsTemplateLayoutBinding((LinearLayout) rootView, templateActionButton,
                    templateErrorCodeTextView, templateErrorTextView, templateGrid,
                    templateProgressBar, templateTitle);
        }
        // Only reached by a break, since a full match returns above.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
