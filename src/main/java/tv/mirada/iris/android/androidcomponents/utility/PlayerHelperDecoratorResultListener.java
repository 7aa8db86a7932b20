/*
 * Handles the result of a delivery-decorating async task and shares the steps that every playback
 * variant needs. When Chromecast reports it is disconnected, onComplete runs first. Any progress
 * dialog is then dismissed, and the method stops if the fragment is not resumed. A failed task
 * shows a generic player-URL error popup and sends a playback error event to the metrics service.
 * A successful task hands off to the subclass's onSuccess. All fields are set once in the
 * constructor and read by subclasses.
 */
package tv.mirada.iris.android.androidcomponents.utility;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import tv.mirada.iris.android.androidinterface.model.ContentDelivery;
import tv.mirada.iris.android.androidinterface.model.Recording;
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface;
import tv.mirada.iris.android.androidinterface.service.PurchaseRepository;
import tv.mirada.iris.android.androidinterface.service.Service;
import tv.mirada.iris.android.cast.ChromecastHelper;
import tv.mirada.iris.android.inspire.izzigo.R;
import tv.mirada.iris.android.shared.brireria.helper.MetrixHelper;
import tv.mirada.iris.android.shared.brireria.wrapper.MetrixServiceWrapper;
import tv.mirada.iris.android.shared.brireria.wrapper.PlaybackEventInfo;
import tv.mirada.iris.android.shared.brireria.wrapper.BrireRiaEventBuilder;

/**
 *
 * This TaskResultListener handles the result of a delivery decorator async task.
 */

abstract class PlayerHelperDecoratorResultListener implements DecoratorResultAsyncTask.TaskResultListener {

    public final PlaybackEventInfo.PlaybackType playbackType;
    public final ContentDelivery contentDelivery;
    /**
     * May be null, as may contentDelivery. On failure, playbackType and contentDelivery are used
     * to build the metrics event.
     */
    public final Recording recording;
    /**
     * Optional. It runs only when ChromecastHelper reports a disconnection, whether or not the
     * task failed.
     */
    public final Runnable onComplete;
    /**
     * Optional progress dialog, dismissed before the resumed check so it closes even when the
     * fragment is paused.
     */
    public final AlertDialog dialog;
    /**
     * Must not be null, because onTaskResult calls isResumed on it every time.
     */
    public final Fragment fragment;

    public PlayerHelperDecoratorResultListener(
            PlaybackEventInfo.PlaybackType playbackType,
            ContentDelivery contentDelivery,
            Recording recording,
            Runnable onComplete,
            AlertDialog dialog,
            Fragment fragment) {
        this.playbackType = playbackType;
        this.contentDelivery = contentDelivery;
        this.recording = recording;
        this.onComplete = onComplete;
        this.dialog = dialog;
        this.fragment = fragment;
    }

    public abstract void onSuccess();

    @Override
    public final void onTaskResult(Object result, DecoratorAsyncTask.DecoratorAsyncTaskException exception) {
        if (ChromecastHelper.isDisconnected()) {
            if (onComplete != null) {
                onComplete.run();
            }
        }
        if (dialog != null) {
            UIPopupHelperKt.dismissDialog(dialog);
        }
        // If the fragment is not resumed, no popup, metric or onSuccess call happens, but the
        // dialog has already been dismissed.
        if (!fragment.isResumed()) {
            return;
        }
        if (exception != null) {
            FragmentManager manager = fragment.getFragmentManager();
            Integer titleId = R.string.iris_error_player_url, messageId = R.string.iris_error_player_url_generic_code;

            UIPopupHelperKt.showErrorPopup(manager, titleId, messageId, null);
            String errorCode = fragment.getString(R.string.iris_error_player_url_generic_code);
            String errorMessage = fragment.getString(R.string.iris_error_player_url);
            // purchaseService is cast to PurchaseRepository below, so a Service of any other type
            // throws ClassCastException.
            Service service = AndroidIrisInterface.purchaseService;
            // Report the playback error to the metrics service
            synchronized (MetrixHelper.class) {
                // Holding the MetrixHelper class lock makes building the event, clearing
                // playbackActive and sending it one step for any other code that locks the same
                // class.
                PlaybackEventInfo info = MetrixHelper.createPlaybackEventInfo(playbackType, contentDelivery, (PurchaseRepository) service);
                MetrixHelper.playbackActive = false;
                MetrixServiceWrapper wrapper = MetrixServiceWrapper.getInstance();
                // The reported code and message are the localized resource strings, so the
                // exception's own details are not sent.
                info.errorCode = errorCode;
                info.errorMessage = errorMessage;
                wrapper.sendEvent(BrireRiaEventBuilder.playbackEvent(info, null));
            }
        } else {
            // Reached only with a null exception, whatever the result object holds.
            onSuccess();
        }
    }
}
