package tv.mirada.iris.android.televisa.databinding;

import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The views of extended_info_episodes_layout that EpisodesView looks up itself: the episodes grid,
 * the progress bar, the season picker and the view-more button.
 */
public final class ExtendedInfoEpisodesLayoutBinding {
    @NonNull
    public final RecyclerView episodesRecyclerView;

    @NonNull
    public final ProgressBar loading;

    @NonNull
    public final TextView seasonSpinner;

    @NonNull
    public final TextView viewMoreTextView;

    public ExtendedInfoEpisodesLayoutBinding(@NonNull RecyclerView episodesRecyclerView,
            @NonNull ProgressBar loading, @NonNull TextView seasonSpinner,
            @NonNull TextView viewMoreTextView) {
        this.episodesRecyclerView = episodesRecyclerView;
        this.loading = loading;
        this.seasonSpinner = seasonSpinner;
        this.viewMoreTextView = viewMoreTextView;
    }
}
