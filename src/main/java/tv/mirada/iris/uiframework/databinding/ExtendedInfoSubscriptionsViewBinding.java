/*
 * Binds the views of the subscriptions panel layout so that code can reach them as typed fields.
 * inflate builds the layout from its resource and passes the root to bind. bind looks up each
 * required child by id and builds the binding from the root and the five children it found. A
 * missing child stops the lookup and throws with that child's resource name. getRoot returns the
 * root, which must be a LinearLayout.
 */
package tv.mirada.iris.uiframework.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.mirada.iris.android.inspire.izzigo.R;

/**
 * The views of extended_info_subscriptions_view: the header, the check icon, the subscribed and non-subscribed icon rows and the separator between them.
 */
public final class ExtendedInfoSubscriptionsViewBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView checkIcon;

    @NonNull
    public final TextView headerTitle;

    @NonNull
    public final LinearLayout nonSubscribedLayout;

    @NonNull
    public final View separatorView;

    @NonNull
    public final LinearLayout subscribedLayout;

    private ExtendedInfoSubscriptionsViewBinding(@NonNull LinearLayout rootView, @NonNull ImageView checkIcon, @NonNull TextView headerTitle, @NonNull LinearLayout nonSubscribedLayout, @NonNull View separatorView, @NonNull LinearLayout subscribedLayout) {
        this.rootView = rootView;
        this.checkIcon = checkIcon;
        this.headerTitle = headerTitle;
        this.nonSubscribedLayout = nonSubscribedLayout;
        this.separatorView = separatorView;
        this.subscribedLayout = subscribedLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ExtendedInfoSubscriptionsViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ExtendedInfoSubscriptionsViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is always inflated unattached and then added by hand. So when attachToParent
        // is true, parent must be non-null, or addView throws a NullPointerException. The parent
        // is still passed to inflate, where the framework uses it to resolve the root's layout
        // parameters.
        View root = inflater.inflate(R.layout.extended_info_subscriptions_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ExtendedInfoSubscriptionsViewBinding bind(@NonNull View rootView) {
        // id always holds the id of the last lookup. When a lookup finds nothing, the break leaves
        // the block with id naming that child, and the error message reports it.
        int id;
        missingId: {
            id = R.id.checkIcon;
            ImageView checkIcon = ViewBindings.findChildViewById(rootView, id);
            if (checkIcon == null) {
                break missingId;
            }

            id = R.id.headerTitle;
            TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
            if (headerTitle == null) {
                break missingId;
            }

            id = R.id.nonSubscribedLayout;
            LinearLayout nonSubscribedLayout = ViewBindings.findChildViewById(rootView, id);
            if (nonSubscribedLayout == null) {
                break missingId;
            }

            id = R.id.separatorView;
            View separatorView = ViewBindings.findChildViewById(rootView, id);
            if (separatorView == null) {
                break missingId;
            }

            id = R.id.subscribedLayout;
            LinearLayout subscribedLayout = ViewBindings.findChildViewById(rootView, id);
            if (subscribedLayout == null) {
                break missingId;
            }

            // The cast needs the layout's top element to be a LinearLayout. Any other root type
            // throws a ClassCastException here.
            return new ExtendedInfoSubscriptionsViewBinding((LinearLayout) rootView, checkIcon, headerTitle, nonSubscribedLayout, separatorView, subscribedLayout);
        }
        // getResourceName gives the id's full resource name, so the message names the view that
        // was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
