/*
 * Handles the decorator task result for start-over playback of an Event. The event is passed to
 * the base class as its contentDelivery with no recording. A successful task with no playable is
 * treated as a failure: any live TV fragment leaves full screen, and a generic error popup plus a
 * RETROGRID playback error event follow. When a playable is present, listener.onStartOver receives
 * the stored identifiers and the event cast back from contentDelivery.
 */
package tv.mirada.iris.android.androidcomponents.utility;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import tv.mirada.iris.android.androidinterface.model.Event;
import tv.mirada.iris.android.androidinterface.model.Playable;
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface;
import tv.mirada.iris.android.androidinterface.service.PurchaseRepository;
import tv.mirada.iris.android.androidinterface.service.Service;
import tv.mirada.iris.android.inspire.izzigo.R;
import tv.mirada.iris.android.shared.brireria.helper.MetrixHelper;
import tv.mirada.iris.android.shared.brireria.wrapper.MetrixServiceWrapper;
import tv.mirada.iris.android.shared.brireria.wrapper.PlaybackEventInfo;
import tv.mirada.iris.android.shared.brireria.wrapper.BrireRiaEventBuilder;
import tv.mirada.iris.android.televisa.live.LiveTVFragment;
import tv.mirada.iris.android.televisa.live.LiveTVFragment_Phone;

import unnamed.IndexedFragmentTask;

/**
 *
 * This TaskResultListener handles the result of a delivery decorator async task for start over playback.
 */
class PlayerHelperStartOverResultListener extends PlayerHelperDecoratorResultListener {
    public final PlayerHelper.PlayerHelperListener listener;
    public final String contentId;
    public final String playbackId;
    public final Playable playable;
    /**
     * Holds the same fragment that the base class stores.
     */
    public final Fragment fragment2;
    public final boolean restart;
    /**
     * Passed unchanged to onStartOver together with restart.
     */
    public final int position;

    public PlayerHelperStartOverResultListener(
            PlaybackEventInfo.PlaybackType playbackType,
            PlayerHelper.PlayerHelperListener listener,
            AlertDialog dialog,
            IndexedFragmentTask onComplete,
            String contentId,
            String playbackId,
            Event event,
            Playable playable,
            Fragment fragment,
            boolean restart,
            int position) {
        // The event becomes the base contentDelivery, which is used both for the metrics event and
        // for the cast in onSuccess. onComplete is accepted as an IndexedFragmentTask and handed
        // on as the base class's Runnable.
        super(playbackType, event, null, onComplete, dialog, fragment);
        this.listener = listener;
        this.contentId = contentId;
        this.playbackId = playbackId;
        this.playable = playable;
        this.fragment2 = fragment;
        this.restart = restart;
        this.position = position;
    }

    @Override
    public final void onSuccess() {
        // A null playable on a successful task is reported like a failed task.
        if (playable == null) {
            // The two instanceof checks are independent, so a fragment of either type exits full
            // screen before the popup.
            if (fragment2 instanceof LiveTVFragment_Phone) {
                ((LiveTVFragment_Phone) fragment2).getFullScreenDelegate().exitFullScreen();
            }
            if (fragment2 instanceof LiveTVFragment) {
                ((LiveTVFragment) fragment2).getFullScreenDelegate().exitFullScreen();
            }
            FragmentManager manager = fragment2.getFragmentManager();
            Integer titleId = R.string.iris_error_player_url, messageId = R.string.iris_error_player_url_generic_code;
            UIPopupHelperKt.showErrorPopup(manager, titleId, messageId, null);
            // This local shadows the playbackType field, so the error event is always typed
            // RETROGRID here.
            PlaybackEventInfo.PlaybackType playbackType = PlaybackEventInfo.PlaybackType.RETROGRID;
            String errorCode = fragment2.getString(R.string.iris_error_player_url_generic_code);
            String errorMessage = fragment2.getString(R.string.iris_error_player_url);
            Service service = AndroidIrisInterface.purchaseService;
            // Report the playback error to the metrics service
            synchronized (MetrixHelper.class) {
                // The same lock the base class uses, so this event's build-and-send step cannot
                // interleave with the base class's.
                PlaybackEventInfo info = MetrixHelper.createPlaybackEventInfo(playbackType, contentDelivery, (PurchaseRepository) service);
                MetrixHelper.playbackActive = false;
                MetrixServiceWrapper wrapper = MetrixServiceWrapper.getInstance();
                info.errorCode = errorCode;
                info.errorMessage = errorMessage;
                wrapper.sendEvent(BrireRiaEventBuilder.playbackEvent(info, null));
            }

        } else {
            if (listener != null) {
                // The cast holds because the constructor passed an Event as contentDelivery.
                listener.onStartOver(contentId, playbackId, (Event) contentDelivery, playable, fragment2, restart, position);
            }
        }
    }
}
