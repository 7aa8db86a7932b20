/*
 * Starts playback once the decorator task succeeds, with error handling and dialog dismissal left
 * to the base class's onTaskResult. It takes the first bookmark, if any. It calls
 * listener.onPlayDelivery directly when there is no bookmark, when resuming is off, or when the
 * bookmark position is null or zero. Otherwise it shows a resume confirmation popup on
 * playerHelper's fragment. The popup's buttons are wired to two BookmarkPopupListener instances
 * that receive this listener.
 */
package tv.mirada.iris.android.androidcomponents.utility;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.List;

import tv.mirada.iris.android.androidinterface.model.Bookmark;
import tv.mirada.iris.android.androidinterface.model.ContentDelivery;
import tv.mirada.iris.android.androidinterface.model.Recording;
import tv.mirada.iris.android.inspire.izzigo.R;
import tv.mirada.iris.android.player.utility.VideoStartTimerHelper;
import tv.mirada.iris.android.shared.CollectionUtils;
import tv.mirada.iris.android.shared.delivery.DeliveryOTTModule;
import tv.mirada.iris.android.shared.brireria.wrapper.PlaybackEventInfo;

/**
 *
 * This TaskResultListener handles the result of a delivery decorator async task and starts playback,
 * asking first whether to resume from the bookmark when needed.
 */


class PlayerHelperPlayDeliveryResultListener extends PlayerHelperDecoratorResultListener {
    public final PlayerHelper.PlayerHelperListener listener;
    /**
     * Raw list. Only the first element is read, and it is cast to Bookmark.
     */
    public final List bookmarks;
    public final Runnable onCancel;
    /**
     * When false, a present bookmark is passed straight to onPlayDelivery without asking the user.
     */
    public final boolean resumeFromBookmark;
    public final PlaybackContinuityHelper.OnExtendedInfoChangedListener extendedInfoListener;
    public final String label;
    public final boolean autoPlay;
    public final String extra;
    /**
     * Supplies the host fragment for the resume popup, which is read separately from the base
     * class's fragment.
     */
    public final PlayerHelper playerHelper;

    public PlayerHelperPlayDeliveryResultListener(
            PlaybackEventInfo.PlaybackType playbackType,
            PlayerHelper playerHelper,
            PlayerHelper.PlayerHelperListener listener,
            ContentDelivery contentDelivery,
            Recording recording,
            List bookmarks,
            Runnable onCancel,
            Runnable onComplete,
            AlertDialog dialog,
            boolean resumeFromBookmark,
            Fragment fragment,
            PlaybackContinuityHelper.OnExtendedInfoChangedListener extendedInfoListener,
            String label,
            String extra,
            boolean autoPlay) {
        super(
                playbackType,
                contentDelivery,
                recording,
                onComplete,
                dialog,
                fragment);
        this.playerHelper = playerHelper;
        this.listener = listener;
        this.bookmarks = bookmarks;
        this.onCancel = onCancel;
        this.resumeFromBookmark = resumeFromBookmark;
        this.extendedInfoListener = extendedInfoListener;
        this.label = label;
        this.autoPlay = autoPlay;
        this.extra = extra;
    }

    @Override
    public final void onSuccess() {
        // A null or empty list gives a null bookmark. A first element that is not a Bookmark
        // throws ClassCastException.
        Bookmark bookmark = CollectionUtils.isEmpty(bookmarks) ? null : (Bookmark) bookmarks.get(0);
        if (bookmark == null) {
            if (listener != null) {
                // No bookmark, so null is passed for it. A null listener means nothing is played.
                listener.onPlayDelivery(
                        contentDelivery,
                        recording,
                        null,
                        DeliveryOTTModule.getPlaybackDelivery(contentDelivery, recording, true),
                        fragment,
                        extendedInfoListener,
                        label,
                        autoPlay);
            }
        } else if (!resumeFromBookmark || bookmark.getPosition() == null || bookmark.getPosition() == 0) {
            // A null or zero position leaves nothing to resume from. For example, resume on with
            // position 0 plays directly, while position 1200 goes to the popup.
            if (listener != null) {
                listener.onPlayDelivery(
                        contentDelivery,
                        recording,
                        bookmark,
                        DeliveryOTTModule.getPlaybackDelivery(contentDelivery, recording, true),
                        fragment,
                        extendedInfoListener,
                        label, autoPlay);
            }
        } else {
            // The second argument tells the two handlers apart: 0 for the confirmation button and
            // 1 for the cancel button.
            BookmarkPopupListener onConfirmation = new BookmarkPopupListener(this, 0);
            BookmarkPopupListener onCancellation = new BookmarkPopupListener(this, 1);
            // The popup needs a live activity, so playerHelper.fragment is checked for an activity
            // and a resumed state.
            Fragment hostFragment = playerHelper.fragment;
            // Ask whether to resume from the bookmark
            if (hostFragment != null && hostFragment.getActivity() != null && hostFragment.isResumed()) {
                // The "totalTime" timer is cancelled only on this path, just before the popup
                // appears.
                VideoStartTimerHelper.getInstance().cancelTimer("totalTime");
                Context activity = hostFragment.getActivity();
                // If the host fragment fails the check, no popup is shown and playback is not
                // started here. Touching outside the dialog cancels it.
                UIPopupHelperKt.showConfirmationDialog(activity, R.string.bookmark_popup_title, null,
                        activity.getResources().getString(R.string.bookmark_popup_label),
                        R.string.bookmark_popup_confirmation_label, onConfirmation,
                        R.string.bookmark_popup_cancel_label, onCancellation)
                        .setCanceledOnTouchOutside(true);
            }
        }
    }
}
