package tv.mirada.iris.android.televisa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import tv.mirada.iris.android.inspire.izzigo.R;

/**
 * The views of multi_title_grid_view_separator: a list's header row, whose title text here tells
 * how many items the list holds.
 */
public final class MultiTitleGridViewSeparatorBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView itemsCountLabel;

    private MultiTitleGridViewSeparatorBinding(@NonNull FrameLayout rootView, @NonNull TextView itemsCountLabel) {
        this.rootView = rootView;
        this.itemsCountLabel = itemsCountLabel;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflated with the parent's layout parameters but not attached: a list adds the row itself.
     */
    @NonNull
    public static MultiTitleGridViewSeparatorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
        return bind(inflater.inflate(R.layout.multi_title_grid_view_separator, parent, false));
    }

    @NonNull
    public static MultiTitleGridViewSeparatorBinding bind(@NonNull View rootView) {
        int id = R.id.text_view_separator_title;
        TextView itemsCountLabel = rootView.findViewById(id);
        if (itemsCountLabel == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new MultiTitleGridViewSeparatorBinding((FrameLayout) rootView, itemsCountLabel);
    }
}
