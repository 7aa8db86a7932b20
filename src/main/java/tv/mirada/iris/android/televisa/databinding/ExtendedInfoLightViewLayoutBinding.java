/*
 * Keeps typed references to the views of the light details layout: the background and content
 * images, their containers, the guideline, the header and protector, the description and the
 * scroll view. Either inflate overload creates the layout and passes its root to bind. bind looks
 * up each view by id and builds the holder only once all nine required views are found.
 * fakeFadeBackgroundImageView is optional: if it is absent the field is left null instead of
 * binding being stopped, so any code reading it must check for null.
 */
package tv.mirada.iris.android.televisa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import tv.mirada.iris.android.inspire.izzigo.R;

/**
 * The views of extended_info_light_view_layout that the light form of the details page reads: background and content images, the protector and header over them, the description and the scroll view.
 */
public final class ExtendedInfoLightViewLayoutBinding implements ViewBinding {
    /**
     * bind fills this by casting its argument to FrameLayout, so the view given to bind must be a
     * FrameLayout.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView backgroundImage;

    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final ImageView contentImage;

    @NonNull
    public final FrameLayout contentImageContainer;

    @NonNull
    public final TextView descriptionText;

    /**
     * The only field that may be null; it is null whenever the bound view tree has no view with
     * this id.
     */
    @Nullable
    public final ImageView fakeFadeBackgroundImageView;

    @NonNull
    public final View foregroundHeader;

    @NonNull
    public final ImageView foregroundProtector;

    @NonNull
    public final Guideline imageGuideline;

    @NonNull
    public final NestedScrollView scrollView;

    /**
     * Private, so every instance comes from bind, which has already checked each required argument
     * for null.
     */
    private ExtendedInfoLightViewLayoutBinding(@NonNull FrameLayout rootView, @NonNull ImageView backgroundImage, @NonNull ConstraintLayout container, @NonNull ImageView contentImage, @NonNull FrameLayout contentImageContainer, @NonNull TextView descriptionText, @Nullable ImageView fakeFadeBackgroundImageView, @NonNull View foregroundHeader, @NonNull ImageView foregroundProtector, @NonNull Guideline imageGuideline, @NonNull NestedScrollView scrollView) {
        this.rootView = rootView;
        this.backgroundImage = backgroundImage;
        this.container = container;
        this.contentImage = contentImage;
        this.contentImageContainer = contentImageContainer;
        this.descriptionText = descriptionText;
        this.fakeFadeBackgroundImageView = fakeFadeBackgroundImageView;
        this.foregroundHeader = foregroundHeader;
        this.foregroundProtector = foregroundProtector;
        this.imageGuideline = imageGuideline;
        this.scrollView = scrollView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ExtendedInfoLightViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ExtendedInfoLightViewLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Because attachToRoot is false, the layout's own FrameLayout root is returned rather than
        // the parent, and a given parent still supplies its layout params. When attachToParent is
        // true, parent must be non-null.
        View root = inflater.inflate(R.layout.extended_info_light_view_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Every required view must be found under rootView, or a NullPointerException names the first
     * missing one.
     */
    @NonNull
    public static ExtendedInfoLightViewLayoutBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup under way, so after a break it names the missing view for the
        // exception below.
        int id;
        missingId: {
            id = R.id.backgroundImage;
            ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
            if (backgroundImage == null) {
                break missingId;
            }

            id = R.id.container;
            ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.contentImage;
            ImageView contentImage = ViewBindings.findChildViewById(rootView, id);
            if (contentImage == null) {
                break missingId;
            }

            id = R.id.contentImageContainer;
            FrameLayout contentImageContainer = ViewBindings.findChildViewById(rootView, id);
            if (contentImageContainer == null) {
                break missingId;
            }

            id = R.id.descriptionText;
            TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
            if (descriptionText == null) {
                break missingId;
            }

            // Optional lookup: id is not updated and no break follows. A missing view therefore
            // gives a null field, and binding goes on to foregroundHeader, which resets id before
            // its own check.
            ImageView fakeFadeBackgroundImageView = ViewBindings.findChildViewById(rootView, R.id.fakeFadeBackgroundImageView);

            id = R.id.foregroundHeader;
            View foregroundHeader = ViewBindings.findChildViewById(rootView, id);
            if (foregroundHeader == null) {
                break missingId;
            }

            id = R.id.foregroundProtector;
            ImageView foregroundProtector = ViewBindings.findChildViewById(rootView, id);
            if (foregroundProtector == null) {
                break missingId;
            }

            id = R.id.imageGuideline;
            Guideline imageGuideline = ViewBindings.findChildViewById(rootView, id);
            if (imageGuideline == null) {
                break missingId;
            }

            id = R.id.scrollView;
            NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            // All nine required views were found. The optional view is passed exactly as it was
            // found, possibly null.
            return new ExtendedInfoLightViewLayoutBinding((FrameLayout) rootView, backgroundImage, container, contentImage, contentImageContainer, descriptionText, fakeFadeBackgroundImageView, foregroundHeader, foregroundProtector, imageGuideline, scrollView);
        }
        // Example: if backgroundImage and container are present but contentImage is absent, id is
        // R.id.contentImage here. The message ends with that id's full resource name. Lookups run
        // in the order above, so only the first missing required view is ever reported.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
