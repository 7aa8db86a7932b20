/*
 * Holds the views of a bookmark layout, found once and kept in final fields. Either inflate path
 * builds the view tree and hands its root to bind, which looks up each required child by id and
 * only then calls the private constructor. bind can also be called on a view that other code
 * inflated. A missing child stops binding with an exception that names its id.
 */
package tv.mirada.iris.uiframework.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.mirada.iris.android.inspire.izzigo.R;

/**
 * The views of extended_info_bookmark_layout: the header, the time left and the progress of a bookmark.
 */
public final class ExtendedInfoBookmarkLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView contentInfo;

    @NonNull
    public final TextView header;

    @NonNull
    public final ProgressBar progress;

    /**
     * Only bind calls this, and only after every child was found, so each field is non-null from
     * construction on.
     */
    private ExtendedInfoBookmarkLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView contentInfo, @NonNull TextView header, @NonNull ProgressBar progress) {
        this.rootView = rootView;
        this.contentInfo = contentInfo;
        this.header = header;
        this.progress = progress;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ExtendedInfoBookmarkLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ExtendedInfoBookmarkLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating unattached makes the returned view the layout's own root rather than the
        // parent. The parent is still passed so the root's layout params are built for it, and
        // adding the view afterwards has the same effect as attaching.
        View root = inflater.inflate(R.layout.extended_info_bookmark_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ExtendedInfoBookmarkLayoutBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.contentInfo;
            TextView contentInfo = ViewBindings.findChildViewById(rootView, id);
            if (contentInfo == null) {
                break missingId;
            }

            id = R.id.header;
            TextView header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }

            id = R.id.progress;
            ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            return new ExtendedInfoBookmarkLayoutBinding((LinearLayout) rootView, contentInfo, header, progress);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
