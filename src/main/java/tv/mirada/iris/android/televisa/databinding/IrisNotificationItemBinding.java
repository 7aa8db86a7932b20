/*
 * Holds the five child views of an inflated notification row together with its LinearLayout root,
 * so a list can fill them in without repeated lookups. inflate builds the row from
 * iris_notification_item and hands it to bind. bind finds each child in a fixed order and
 * constructs the binding only when all five are present; otherwise it throws, naming the first
 * absent id. Fields are final and set once, so a binding stays tied to the view tree it was made
 * from.
 */
package tv.mirada.iris.android.televisa.databinding;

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
 * The views of iris_notification_item: a notification's image, title, message, date and the dot
 * of one not yet interacted with.
 */
public final class IrisNotificationItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView image;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView message;

    @NonNull
    public final TextView date;

    @NonNull
    public final View notInteractedIndicator;

    /**
     * Private: instances come only from bind, which has already checked every argument.
     */
    private IrisNotificationItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView image,
            @NonNull TextView title, @NonNull TextView message, @NonNull TextView date,
            @NonNull View notInteractedIndicator) {
        this.rootView = rootView;
        this.image = image;
        this.title = title;
        this.message = message;
        this.date = date;
        this.notInteractedIndicator = notInteractedIndicator;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * attachToParent true needs a non-null parent, since addView is called on it.
     */
    @NonNull
    public static IrisNotificationItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with false gives the root the parent's layout parameters without
        // attaching it; attaching is left to the check below.
        View root = inflater.inflate(R.layout.iris_notification_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static IrisNotificationItemBinding bind(@NonNull View rootView) {
        // Holds the id of the latest lookup, so when the block is left by break it names the view
        // that was missing.
        int id;
        missingId: {
            id = R.id.image;
            // findChildViewById searches below rootView, not rootView itself.
            ImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.message;
            TextView message = ViewBindings.findChildViewById(rootView, id);
            if (message == null) {
                break missingId;
            }

            id = R.id.date;
            TextView date = ViewBindings.findChildViewById(rootView, id);
            if (date == null) {
                break missingId;
            }

            id = R.id.not_interacted_indicator;
            View notInteractedIndicator = ViewBindings.findChildViewById(rootView, id);
            if (notInteractedIndicator == null) {
                break missingId;
            }

            // The cast needs the layout's root to be a LinearLayout; any other root type throws
            // ClassCastException.
            return new IrisNotificationItemBinding((LinearLayout) rootView, image, title, message,
                    date, notInteractedIndicator);
        }
        // Reached only by break; getResourceName turns the id into its package:id/name form for
        // the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
