/*
 * Binds the package detail screen: a FrameLayout root with the package's title, subtitle,
 * description, image, subscribe button, channel list and its heading, a scroll container and a
 * loading spinner. bind is the only way to build it. It looks up nine children in a fixed order
 * and constructs the binding once every one is found; otherwise it throws, naming the first absent
 * id.
 */
package tv.mirada.iris.android.televisa.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.mirada.iris.android.inspire.izzigo.R;

/**
 * The views of operator_package_layout: the package's image, title, texts, subscribe button and
 * channel logos, and the loading spinner.
 */
public final class OperatorPackageLayoutBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final RecyclerView channelsRecyclerView;

    @NonNull
    public final TextView channelsTitle;

    @NonNull
    public final ScrollView container;

    @NonNull
    public final TextView descriptionTextView;

    @NonNull
    public final ProgressBar loadingView;

    @NonNull
    public final Button subscribeButton;

    @NonNull
    public final ImageView subscriptionImage;

    @NonNull
    public final TextView subscriptionTitle;

    @NonNull
    public final TextView subtitleTextView;

    /**
     * Private; bind calls it only after all nine lookups have succeeded, so no field is null.
     */
    private OperatorPackageLayoutBinding(@NonNull FrameLayout rootView,
            @NonNull RecyclerView channelsRecyclerView,
            @NonNull TextView channelsTitle,
            @NonNull ScrollView container,
            @NonNull TextView descriptionTextView,
            @NonNull ProgressBar loadingView,
            @NonNull Button subscribeButton,
            @NonNull ImageView subscriptionImage,
            @NonNull TextView subscriptionTitle,
            @NonNull TextView subtitleTextView) {
        this.rootView = rootView;
        this.channelsRecyclerView = channelsRecyclerView;
        this.channelsTitle = channelsTitle;
        this.container = container;
        this.descriptionTextView = descriptionTextView;
        this.loadingView = loadingView;
        this.subscribeButton = subscribeButton;
        this.subscriptionImage = subscriptionImage;
        this.subscriptionTitle = subscriptionTitle;
        this.subtitleTextView = subtitleTextView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OperatorPackageLayoutBinding bind(@NonNull View rootView) {
        // Updated before each lookup; after a break it still holds the id that was not found.
        int id;
        missingId: {
            id = R.id.channelsRecyclerView;
            // findChildViewById searches the descendants of rootView, not rootView itself.
            RecyclerView channelsRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (channelsRecyclerView == null) {
                break missingId;
            }

            // Example of the order: if channelsTitle and container were both absent, the break at
            // channelsTitle ends the search and only channelsTitle is named.
            id = R.id.channelsTitle;
            TextView channelsTitle = ViewBindings.findChildViewById(rootView, id);
            if (channelsTitle == null) {
                break missingId;
            }

            id = R.id.container;
            ScrollView container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.descriptionTextView;
            TextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
            if (descriptionTextView == null) {
                break missingId;
            }

            id = R.id.loadingView;
            ProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
            if (loadingView == null) {
                break missingId;
            }

            id = R.id.subscribeButton;
            Button subscribeButton = ViewBindings.findChildViewById(rootView, id);
            if (subscribeButton == null) {
                break missingId;
            }

            id = R.id.subscriptionImage;
            ImageView subscriptionImage = ViewBindings.findChildViewById(rootView, id);
            if (subscriptionImage == null) {
                break missingId;
            }

            id = R.id.subscriptionTitle;
            TextView subscriptionTitle = ViewBindings.findChildViewById(rootView, id);
            if (subscriptionTitle == null) {
                break missingId;
            }

            id = R.id.subtitleTextView;
            TextView subtitleTextView = ViewBindings.findChildViewById(rootView, id);
            if (subtitleTextView == null) {
                break missingId;
            }

            // rootView must be a FrameLayout; the cast throws ClassCastException otherwise.
            return new OperatorPackageLayoutBinding((FrameLayout) rootView, channelsRecyclerView, channelsTitle, container, descriptionTextView, loadingView, subscribeButton, subscriptionImage, subscriptionTitle, subtitleTextView);
        }
        // Only reached by a break; getResourceName gives the id in package:id/name form for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
