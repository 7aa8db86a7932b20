/*
 * Holds the progress bar and the recycler view of the like-this strip layout, under its
 * FrameLayout root. Either inflate overload creates the layout and delegates to bind. bind finds
 * both children by id, checking progressBar before recyclerView. If either is absent it throws a
 * NullPointerException naming the first missing id, so an instance always has both views.
 */
package tv.mirada.iris.android.televisa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.mirada.iris.android.inspire.izzigo.R;

/**
 * The views of extended_info_like_this_strip_layout: the row of cells and its progress bar.
 */
public final class ExtendedInfoLikeThisStripLayoutBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final RecyclerView recyclerView;

    private ExtendedInfoLikeThisStripLayoutBinding(@NonNull FrameLayout rootView, @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ExtendedInfoLikeThisStripLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ExtendedInfoLikeThisStripLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the FrameLayout root itself comes back. It is added to the
        // parent afterwards only when attachToParent is true, and that case needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.extended_info_like_this_strip_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ExtendedInfoLikeThisStripLayoutBinding bind(@NonNull View rootView) {
        // Tracks which id is being looked up, so the exception after a break names it.
        int id;
        missingId: {
            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            // The cast requires rootView to be a FrameLayout, as the root of this layout is.
            return new ExtendedInfoLikeThisStripLayoutBinding((FrameLayout) rootView, progressBar, recyclerView);
        }
        // Example: with progressBar found and recyclerView absent, id is R.id.recyclerView and its
        // full resource name ends the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
