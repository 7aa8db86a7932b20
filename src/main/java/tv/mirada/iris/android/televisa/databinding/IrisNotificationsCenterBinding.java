/*
 * Wraps the notifications screen's FrameLayout root and its list, spinner and two error texts as
 * one object. Only bind is offered, so the caller supplies a view that is already inflated or
 * included. bind looks up the four children in order and builds the binding only when every one is
 * found; otherwise it throws, naming the first one absent.
 */
package tv.mirada.iris.android.televisa.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.mirada.iris.android.inspire.izzigo.R;

/**
 * The views of iris_notifications_center: the list of notifications, its loading view and its
 * two error texts (no notifications, failure).
 */
public final class IrisNotificationsCenterBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final RecyclerView notificationsList;

    @NonNull
    public final ProgressBar loadingView;

    @NonNull
    public final TextView errorNoResults;

    @NonNull
    public final TextView errorGeneric;

    /**
     * Private, reached only after bind has found every view.
     */
    private IrisNotificationsCenterBinding(@NonNull FrameLayout rootView,
            @NonNull RecyclerView notificationsList, @NonNull ProgressBar loadingView,
            @NonNull TextView errorNoResults, @NonNull TextView errorGeneric) {
        this.rootView = rootView;
        this.notificationsList = notificationsList;
        this.loadingView = loadingView;
        this.errorNoResults = errorNoResults;
        this.errorGeneric = errorGeneric;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static IrisNotificationsCenterBinding bind(@NonNull View rootView) {
        // Keeps the id of the current lookup; after a break it identifies the missing view.
        int id;
        missingId: {
            id = R.id.notifications_list;
            RecyclerView notificationsList = ViewBindings.findChildViewById(rootView, id);
            if (notificationsList == null) {
                break missingId;
            }

            // Lookups run in this order, so if both the list and the spinner were absent, the
            // message names the list, because the search stops at the first miss.
            id = R.id.loadingView;
            ProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
            if (loadingView == null) {
                break missingId;
            }

            id = R.id.error_no_results;
            TextView errorNoResults = ViewBindings.findChildViewById(rootView, id);
            if (errorNoResults == null) {
                break missingId;
            }

            id = R.id.error_generic;
            TextView errorGeneric = ViewBindings.findChildViewById(rootView, id);
            if (errorGeneric == null) {
                break missingId;
            }

            // The cast requires the root to be a FrameLayout, or it throws ClassCastException.
            return new IrisNotificationsCenterBinding((FrameLayout) rootView, notificationsList,
                    loadingView, errorNoResults, errorGeneric);
        }
        // Only reached by break, with id still set to the lookup that failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
