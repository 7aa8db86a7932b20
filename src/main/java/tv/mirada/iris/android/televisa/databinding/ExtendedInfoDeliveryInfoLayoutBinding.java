/*
 * Holds typed references to the seven child views of the delivery info layout, so callers reach
 * them without repeated lookups. Either inflate overload creates the layout and hands its root to
 * bind. bind can also wrap a root built elsewhere, as the extended info page does with its
 * included deliveryInfoLayout. bind finds each child by id and builds the holder only when all are
 * present; otherwise it throws a NullPointerException, so no instance is ever created with a null
 * field.
 */
package tv.mirada.iris.android.televisa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import tv.mirada.iris.android.inspire.izzigo.R;
import tv.mirada.iris.uiframework.screen.view.ExtendedInfoBookmarkView;
import tv.mirada.iris.uiframework.screen.view.ExtendedInfoEventView;
import tv.mirada.iris.uiframework.screen.view.ExtendedInfoProductView;
import tv.mirada.iris.uiframework.screen.view.ExtendedInfoRecordingsView;
import tv.mirada.iris.uiframework.screen.view.ExtendedInfoSubscriptionsView;

/**
 * The views of extended_info_delivery_info_layout: bookmark, event, recordings, products and subscriptions of the shown content.
 */
public final class ExtendedInfoDeliveryInfoLayoutBinding implements ViewBinding {
    /**
     * bind fills this by casting the view it is given to LinearLayout, so binding a view of any
     * other type fails with a ClassCastException.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ExtendedInfoBookmarkView bookmarkView;

    @NonNull
    public final ExtendedInfoEventView eventView;

    @NonNull
    public final ExtendedInfoProductView productView;

    @NonNull
    public final ExtendedInfoRecordingsView recordingsView;

    @NonNull
    public final ExtendedInfoSubscriptionsView subscriptionsView;

    @NonNull
    public final TextView unavailableText;

    @NonNull
    public final LinearLayout vodLayout;

    /**
     * Private, so bind is the only caller, and it passes only views it has found; this keeps the
     * NonNull promise on every field.
     */
    private ExtendedInfoDeliveryInfoLayoutBinding(@NonNull LinearLayout rootView, @NonNull ExtendedInfoBookmarkView bookmarkView, @NonNull ExtendedInfoEventView eventView, @NonNull ExtendedInfoProductView productView, @NonNull ExtendedInfoRecordingsView recordingsView, @NonNull ExtendedInfoSubscriptionsView subscriptionsView, @NonNull TextView unavailableText, @NonNull LinearLayout vodLayout) {
        this.rootView = rootView;
        this.bookmarkView = bookmarkView;
        this.eventView = eventView;
        this.productView = productView;
        this.recordingsView = recordingsView;
        this.subscriptionsView = subscriptionsView;
        this.unavailableText = unavailableText;
        this.vodLayout = vodLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ExtendedInfoDeliveryInfoLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root receives no layout params from a parent and is left
        // detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ExtendedInfoDeliveryInfoLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false the inflater returns the layout's own root instead of the
        // parent, while a non-null parent still supplies layout params. Attaching is done below
        // only on request, so bind always receives the LinearLayout. When attachToParent is true,
        // parent must be non-null.
        View root = inflater.inflate(R.layout.extended_info_delivery_info_layout, parent, false);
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
    public static ExtendedInfoDeliveryInfoLayoutBinding bind(@NonNull View rootView) {
        // id is set before each lookup, so when a check breaks out of the block it still holds the
        // id of the view that was not found.
        int id;
        missingId: {
            id = R.id.bookmarkView;
            // findChildViewById searches the views below rootView for the id and returns null when
            // none matches.
            ExtendedInfoBookmarkView bookmarkView = ViewBindings.findChildViewById(rootView, id);
            if (bookmarkView == null) {
                break missingId;
            }

            id = R.id.eventView;
            ExtendedInfoEventView eventView = ViewBindings.findChildViewById(rootView, id);
            if (eventView == null) {
                break missingId;
            }

            id = R.id.productView;
            ExtendedInfoProductView productView = ViewBindings.findChildViewById(rootView, id);
            if (productView == null) {
                break missingId;
            }

            id = R.id.recordingsView;
            ExtendedInfoRecordingsView recordingsView = ViewBindings.findChildViewById(rootView, id);
            if (recordingsView == null) {
                break missingId;
            }

            id = R.id.subscriptionsView;
            ExtendedInfoSubscriptionsView subscriptionsView = ViewBindings.findChildViewById(rootView, id);
            if (subscriptionsView == null) {
                break missingId;
            }

            id = R.id.unavailableText;
            TextView unavailableText = ViewBindings.findChildViewById(rootView, id);
            if (unavailableText == null) {
                break missingId;
            }

            id = R.id.vodLayout;
            LinearLayout vodLayout = ViewBindings.findChildViewById(rootView, id);
            if (vodLayout == null) {
                break missingId;
            }

            // Reached only when all seven lookups have succeeded.
            return new ExtendedInfoDeliveryInfoLayoutBinding((LinearLayout) rootView, bookmarkView, eventView, productView, recordingsView, subscriptionsView, unavailableText, vodLayout);
        }
        // Example: if bookmarkView is found but eventView is not, id holds R.id.eventView here.
        // The message then ends with its full resource name, of the form package:id/eventView.
        // Later views are never looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
