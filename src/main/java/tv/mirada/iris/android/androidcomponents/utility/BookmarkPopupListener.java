/*
 * Turns a click on the resume prompt into one onPlayDelivery call on the result's listener. Every
 * field the result holds is passed on unchanged; only the bookmark depends on the button.
 */
package tv.mirada.iris.android.androidcomponents.utility;

import android.content.DialogInterface;

import tv.mirada.iris.android.androidinterface.model.Bookmark;
import tv.mirada.iris.android.shared.delivery.DeliveryOTTModule;

/**
 * A button of the resume-from-bookmark prompt of a {@link PlayerHelperPlayDeliveryResultListener}:
 * 0 (confirmation) plays from the bookmark, 1 (cancel) plays from the start.
 */
class BookmarkPopupListener implements DialogInterface.OnClickListener {

    private final PlayerHelperPlayDeliveryResultListener result;
    private final int index;

    BookmarkPopupListener(PlayerHelperPlayDeliveryResultListener result, int index) {
        this.result = result;
        this.index = index;
    }

    /**
     * The index fixed at construction picks the button; which is not read.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A result with no listener makes the click do nothing.
        if (result.listener == null) {
            return;
        }
        // Index 0 passes the first bookmark only when the list is non-null and non-empty;
        // otherwise null is passed.
        Bookmark bookmark = index == 0 && result.bookmarks != null && !result.bookmarks.isEmpty()
                ? (Bookmark) result.bookmarks.get(0) : null;
        result.listener.onPlayDelivery(
                result.contentDelivery,
                result.recording,
                bookmark,
                DeliveryOTTModule.getPlaybackDelivery(result.contentDelivery, result.recording, true),
                result.fragment,
                result.extendedInfoListener,
                result.label,
                result.autoPlay);
    }
}
