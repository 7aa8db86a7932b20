/*
 * Holds the three text views of the title layout under a LinearLayout root: the episode title,
 * series title and plain title. Either inflate overload creates the layout and hands its root to
 * bind. bind finds each view by id in the order episodeTitle, seriesTitle, title, and throws a
 * NullPointerException naming the first one that is missing.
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

/**
 * The views of extended_info_title_layout: the content title, or the series title with the episode title.
 */
public final class ExtendedInfoTitleLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView episodeTitle;

    @NonNull
    public final TextView seriesTitle;

    @NonNull
    public final TextView title;

    /**
     * Private, so each instance comes from bind with all three views already found.
     */
    private ExtendedInfoTitleLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView episodeTitle, @NonNull TextView seriesTitle, @NonNull TextView title) {
        this.rootView = rootView;
        this.episodeTitle = episodeTitle;
        this.seriesTitle = seriesTitle;
        this.title = title;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ExtendedInfoTitleLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ExtendedInfoTitleLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Returns the layout root itself because attachToRoot is false. With attachToParent true,
        // parent must be non-null.
        View root = inflater.inflate(R.layout.extended_info_title_layout, parent, false);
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
    public static ExtendedInfoTitleLayoutBinding bind(@NonNull View rootView) {
        // Updated before every lookup, so a break leaves the missing view's id here.
        int id;
        missingId: {
            id = R.id.episodeTitle;
            TextView episodeTitle = ViewBindings.findChildViewById(rootView, id);
            if (episodeTitle == null) {
                break missingId;
            }

            id = R.id.seriesTitle;
            TextView seriesTitle = ViewBindings.findChildViewById(rootView, id);
            if (seriesTitle == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // The cast requires rootView to be a LinearLayout.
            return new ExtendedInfoTitleLayoutBinding((LinearLayout) rootView, episodeTitle, seriesTitle, title);
        }
        // Example: if episodeTitle is present but seriesTitle is absent, id is R.id.seriesTitle
        // and title is never looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
