/*
 * Holds typed references to the four views of the title downloads layout under a LinearLayout
 * root: an icon and a label for the expired download state, and an icon and a label for the failed
 * state. Either inflate overload creates the layout and passes its root to bind. bind can also
 * wrap a root found inside a larger layout, as the extended info page does with the view whose id
 * is downloadTitleLayout. All four fields are non-null in every instance, because only bind calls
 * the private constructor, and only after each lookup has succeeded.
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
 * The views of extended_info_title_downloads_layout: the failed and expired download states under the title.
 */
public final class ExtendedInfoTitleDownloadsLayoutBinding implements ViewBinding {
    /**
     * Filled by casting the view given to bind, so that view must be a LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView downloadExpiredStatusIcon;

    @NonNull
    public final TextView downloadExpiredStatusLabel;

    @NonNull
    public final ImageView downloadFailedStatusIcon;

    @NonNull
    public final TextView downloadFailedStatusLabel;

    /**
     * Private, so bind is the only caller.
     */
    private ExtendedInfoTitleDownloadsLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView downloadExpiredStatusIcon, @NonNull TextView downloadExpiredStatusLabel, @NonNull ImageView downloadFailedStatusIcon, @NonNull TextView downloadFailedStatusLabel) {
        this.rootView = rootView;
        this.downloadExpiredStatusIcon = downloadExpiredStatusIcon;
        this.downloadExpiredStatusLabel = downloadExpiredStatusLabel;
        this.downloadFailedStatusIcon = downloadFailedStatusIcon;
        this.downloadFailedStatusLabel = downloadFailedStatusLabel;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ExtendedInfoTitleDownloadsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ExtendedInfoTitleDownloadsLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToRoot false so the returned view is the layout's root, not the
        // parent. Attaching happens below only on request, and then needs a non-null parent.
        View root = inflater.inflate(R.layout.extended_info_title_downloads_layout, parent, false);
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
    public static ExtendedInfoTitleDownloadsLayoutBinding bind(@NonNull View rootView) {
        // Assigned before each lookup, so that after a break it identifies the view that was not
        // found.
        int id;
        missingId: {
            id = R.id.downloadExpiredStatusIcon;
            // Lookups run expired icon, expired label, failed icon, failed label, and stop at the
            // first one that returns null.
            ImageView downloadExpiredStatusIcon = ViewBindings.findChildViewById(rootView, id);
            if (downloadExpiredStatusIcon == null) {
                break missingId;
            }

            id = R.id.downloadExpiredStatusLabel;
            TextView downloadExpiredStatusLabel = ViewBindings.findChildViewById(rootView, id);
            if (downloadExpiredStatusLabel == null) {
                break missingId;
            }

            id = R.id.downloadFailedStatusIcon;
            ImageView downloadFailedStatusIcon = ViewBindings.findChildViewById(rootView, id);
            if (downloadFailedStatusIcon == null) {
                break missingId;
            }

            id = R.id.downloadFailedStatusLabel;
            TextView downloadFailedStatusLabel = ViewBindings.findChildViewById(rootView, id);
            if (downloadFailedStatusLabel == null) {
                break missingId;
            }

            return new ExtendedInfoTitleDownloadsLayoutBinding((LinearLayout) rootView, downloadExpiredStatusIcon, downloadExpiredStatusLabel, downloadFailedStatusIcon, downloadFailedStatusLabel);
        }
        // Example: if both expired views are found but downloadFailedStatusIcon is not, id is
        // R.id.downloadFailedStatusIcon here. The message is the fixed prefix followed by that
        // id's full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
