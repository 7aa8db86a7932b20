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
 * The views of multi_title_grid_view_separator: a list's header row, whose title names a group of
 * the list and whose items count tells how many items the list holds (each list fills the one it
 * shows).
 */
public final class MultiTitleGridViewSeparatorBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView itemsCountLabel;

    @NonNull
    public final TextView title;

    private MultiTitleGridViewSeparatorBinding(@NonNull FrameLayout rootView, @NonNull TextView itemsCountLabel,
                                               @NonNull TextView title) {
        this.rootView = rootView;
        this.itemsCountLabel = itemsCountLabel;
        this.title = title;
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
        int id = R.id.items_count_label;
        TextView itemsCountLabel = rootView.findViewById(id);
        if (itemsCountLabel != null) {
            id = R.id.title;
            TextView title = rootView.findViewById(id);
            if (title != null) {
                return new MultiTitleGridViewSeparatorBinding((FrameLayout) rootView, itemsCountLabel, title);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
