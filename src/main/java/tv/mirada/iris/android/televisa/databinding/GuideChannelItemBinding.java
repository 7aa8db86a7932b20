package tv.mirada.iris.android.televisa.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The views of guide_channel_item that a guide row uses: the catch-up arrow, the channel's logo,
 * number and favourite star, the layer that dims a row, the empty and loading placeholders and
 * the row's list of events. The row's holder looks them up and checks them itself.
 */
public final class GuideChannelItemBinding {
    @NonNull
    public final Group channelCatchupArrow;

    @NonNull
    public final ImageView channelLogoImageView;

    @NonNull
    public final TextView channelNumberTextView;

    @NonNull
    public final View disabledRowLayer;

    @NonNull
    public final LinearLayout emptyEvent;

    @NonNull
    public final LinearLayout emptyEventDisabled;

    @NonNull
    public final RecyclerView eventsRecyclerView;

    @NonNull
    public final ImageView favoriteImageView;

    @NonNull
    public final TextView loadingTextView;

    public GuideChannelItemBinding(@NonNull Group channelCatchupArrow,
            @NonNull ImageView channelLogoImageView,
            @NonNull TextView channelNumberTextView,
            @NonNull View disabledRowLayer,
            @NonNull LinearLayout emptyEvent,
            @NonNull LinearLayout emptyEventDisabled,
            @NonNull RecyclerView eventsRecyclerView,
            @NonNull ImageView favoriteImageView,
            @NonNull TextView loadingTextView) {
        this.channelCatchupArrow = channelCatchupArrow;
        this.channelLogoImageView = channelLogoImageView;
        this.channelNumberTextView = channelNumberTextView;
        this.disabledRowLayer = disabledRowLayer;
        this.emptyEvent = emptyEvent;
        this.emptyEventDisabled = emptyEventDisabled;
        this.eventsRecyclerView = eventsRecyclerView;
        this.favoriteImageView = favoriteImageView;
        this.loadingTextView = loadingTextView;
    }
}
