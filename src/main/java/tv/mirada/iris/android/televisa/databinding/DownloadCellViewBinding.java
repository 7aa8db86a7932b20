/*
 * Holds the typed views of one download_cell_view cell: background and logo images, the parent
 * title and title, two status texts, the download progress bar, the image-loading spinner, the
 * selection mark, and the error and expired icons. inflate creates the layout against an optional
 * parent and passes it to bind, which looks up the eleven children in a fixed order under a
 * FrameLayout root. If any lookup returns null, bind throws a NullPointerException with that
 * view's resource name, so a built binding has no null fields.
 */
package tv.mirada.iris.android.televisa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.mirada.iris.android.inspire.izzigo.R;

/**
 * The views of download_cell_view: one download of the downloads list with its background, logo,
 * titles, states, progress and selection and state icons.
 */
public final class DownloadCellViewBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView cellNodeImageBackground;

    @NonNull
    public final ImageView cellNodeLogo;

    @NonNull
    public final ProgressBar downloadProgress;

    @NonNull
    public final ImageView downloadStatusErrorIcon;

    @NonNull
    public final ImageView downloadStatusExpiredIcon;

    @NonNull
    public final TextView parentTitle;

    @NonNull
    public final ProgressBar progressBarImageLoading;

    @NonNull
    public final ImageView selected;

    @NonNull
    public final TextView status;

    @NonNull
    public final TextView status2;

    @NonNull
    public final TextView title;

    private DownloadCellViewBinding(@NonNull FrameLayout rootView, @NonNull ImageView cellNodeImageBackground,
            @NonNull ImageView cellNodeLogo, @NonNull ProgressBar downloadProgress,
            @NonNull ImageView downloadStatusErrorIcon, @NonNull ImageView downloadStatusExpiredIcon,
            @NonNull TextView parentTitle, @NonNull ProgressBar progressBarImageLoading, @NonNull ImageView selected,
            @NonNull TextView status, @NonNull TextView status2, @NonNull TextView title) {
        this.rootView = rootView;
        this.cellNodeImageBackground = cellNodeImageBackground;
        this.cellNodeLogo = cellNodeLogo;
        this.downloadProgress = downloadProgress;
        this.downloadStatusErrorIcon = downloadStatusErrorIcon;
        this.downloadStatusExpiredIcon = downloadStatusExpiredIcon;
        this.parentTitle = parentTitle;
        this.progressBarImageLoading = progressBarImageLoading;
        this.selected = selected;
        this.status = status;
        this.status2 = status2;
        this.title = title;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DownloadCellViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // parent is passed with attachToRoot false, so a non-null parent supplies layout params
        // for the root without adding it. The root is attached below only when asked.
        View root = inflater.inflate(R.layout.download_cell_view, parent, false);
        // If attachToParent is true, parent must not be null, or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs on the root whether or not it was attached, so the lookups give the same
        // result either way.
        return bind(root);
    }

    @NonNull
    public static DownloadCellViewBinding bind(@NonNull View rootView) {
        // Kept outside the labeled block so that the throw after it still knows which id failed.
        int id;
        missingId: {
            // Lookups follow the field order, and the first missing view ends the search. If
            // cell_node_logo and title are both missing, only cell_node_logo is named.
            id = R.id.cell_node_image_background;
            ImageView cellNodeImageBackground = ViewBindings.findChildViewById(rootView, id);
            if (cellNodeImageBackground == null) {
                break missingId;
            }

            id = R.id.cell_node_logo;
            ImageView cellNodeLogo = ViewBindings.findChildViewById(rootView, id);
            if (cellNodeLogo == null) {
                break missingId;
            }

            id = R.id.download_progress;
            ProgressBar downloadProgress = ViewBindings.findChildViewById(rootView, id);
            if (downloadProgress == null) {
                break missingId;
            }

            id = R.id.download_status_error_icon;
            ImageView downloadStatusErrorIcon = ViewBindings.findChildViewById(rootView, id);
            if (downloadStatusErrorIcon == null) {
                break missingId;
            }

            id = R.id.download_status_expired_icon;
            ImageView downloadStatusExpiredIcon = ViewBindings.findChildViewById(rootView, id);
            if (downloadStatusExpiredIcon == null) {
                break missingId;
            }

            id = R.id.parent_title;
            TextView parentTitle = ViewBindings.findChildViewById(rootView, id);
            if (parentTitle == null) {
                break missingId;
            }

            // progress_bar_image_loading and download_progress are both ProgressBars told apart
            // only by id. If their ids were swapped in the layout, each would bind to the other's
            // field without any error.
            id = R.id.progress_bar_image_loading;
            ProgressBar progressBarImageLoading = ViewBindings.findChildViewById(rootView, id);
            if (progressBarImageLoading == null) {
                break missingId;
            }

            id = R.id.selected;
            ImageView selected = ViewBindings.findChildViewById(rootView, id);
            if (selected == null) {
                break missingId;
            }

            id = R.id.status;
            TextView status = ViewBindings.findChildViewById(rootView, id);
            if (status == null) {
                break missingId;
            }

            id = R.id.status2;
            TextView status2 = ViewBindings.findChildViewById(rootView, id);
            if (status2 == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // The root must be a FrameLayout, or this cast throws ClassCastException.
            return new DownloadCellViewBinding((FrameLayout) rootView, cellNodeImageBackground, cellNodeLogo,
                    downloadProgress, downloadStatusErrorIcon, downloadStatusExpiredIcon, parentTitle,
                    progressBarImageLoading, selected, status, status2, title);
        }
        // Reached only by a break out of the labeled block.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
