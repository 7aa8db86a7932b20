/*
 * Binds the channel-info section of the full remote control: the root LinearLayout plus ten child
 * views fetched by id. bind passes each lookup straight into the private constructor through the
 * generic find helper. That helper either returns the view or throws with the resource name of the
 * missing id. Java evaluates those arguments left to right, so the root is cast first, the lookups
 * run in the order written, and the first missing view stops the rest.
 */
package tv.mirada.iris.android.televisa.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.mirada.iris.android.inspire.izzigo.R;
import tv.mirada.iris.uiframework.view.IrisTristateProgressBar;

/**
 * The views of remote_control_full_layout_info_channel: logo, titles, episode and info buttons,
 * the seekable and the plain progress bar and the times.
 */
public final class RemoteControlFullLayoutInfoChannelBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView fullRemoteControlContentTitle;
    @NonNull
    public final TextView remoteChannelTitle;
    @NonNull
    public final TextView remoteContentEndProgress;
    @NonNull
    public final TextView remoteContentStartProgress;
    @NonNull
    public final ImageView remoteInfo;
    @NonNull
    public final ImageView remoteLogo;
    @NonNull
    public final ImageView remoteNextEpisode;
    @NonNull
    public final ImageView remotePrevEpisode;
    @NonNull
    public final IrisTristateProgressBar remoteProgressBar;
    @NonNull
    public final ProgressBar remoteProgressbarNonSeekable;

    private RemoteControlFullLayoutInfoChannelBinding(@NonNull LinearLayout rootView, @NonNull TextView fullRemoteControlContentTitle,
            @NonNull TextView remoteChannelTitle, @NonNull TextView remoteContentEndProgress, @NonNull TextView remoteContentStartProgress,
            @NonNull ImageView remoteInfo, @NonNull ImageView remoteLogo, @NonNull ImageView remoteNextEpisode,
            @NonNull ImageView remotePrevEpisode, @NonNull IrisTristateProgressBar remoteProgressBar,
            @NonNull ProgressBar remoteProgressbarNonSeekable) {
        this.rootView = rootView;
        this.fullRemoteControlContentTitle = fullRemoteControlContentTitle;
        this.remoteChannelTitle = remoteChannelTitle;
        this.remoteContentEndProgress = remoteContentEndProgress;
        this.remoteContentStartProgress = remoteContentStartProgress;
        this.remoteInfo = remoteInfo;
        this.remoteLogo = remoteLogo;
        this.remoteNextEpisode = remoteNextEpisode;
        this.remotePrevEpisode = remotePrevEpisode;
        this.remoteProgressBar = remoteProgressBar;
        this.remoteProgressbarNonSeekable = remoteProgressbarNonSeekable;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * The view type T is inferred from the constructor parameter each call fills, so bind needs no
     * explicit casts. A view whose id matches but whose class does not surfaces as a
     * ClassCastException at that call, not as the missing-view message. Returns a non-null view or
     * throws.
     */
    private static <T extends View> T find(View rootView, int id) {
        T view = ViewBindings.findChildViewById(rootView, id);
        if (view == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return view;
    }

    /**
     * Every view must be found under rootView, or a NullPointerException names the missing id.
     */
    @NonNull
    public static RemoteControlFullLayoutInfoChannelBinding bind(@NonNull View rootView) {
        // If the root is not a LinearLayout, the cast fails before any child is looked up. With
        // several views missing, only the earliest in argument order is reported: if both
        // remoteInfo and remoteLogo are absent, the message names remoteInfo.
        return new RemoteControlFullLayoutInfoChannelBinding((LinearLayout) rootView,
                find(rootView, R.id.fullRemoteControlContentTitle), find(rootView, R.id.remoteChannelTitle),
                find(rootView, R.id.remoteContentEndProgress), find(rootView, R.id.remoteContentStartProgress),
                find(rootView, R.id.remoteInfo), find(rootView, R.id.remoteLogo), find(rootView, R.id.remoteNextEpisode),
                find(rootView, R.id.remotePrevEpisode), find(rootView, R.id.remoteProgressBar),
                find(rootView, R.id.remoteProgressbarNonSeekable));
    }
}
