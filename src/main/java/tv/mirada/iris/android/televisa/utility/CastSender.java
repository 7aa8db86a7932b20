/*
 * Carries out the steps before a Playable is cast. startCasting queues a LockedRunnable on the
 * shared executor, and this object then receives the provisioning and concurrency-reservation
 * callbacks. Each success records its result on the CastContentHelper, setting provisioned or
 * concurrencyReserved and filling in the cast request, then posts a DispatchRunnable to the main
 * handler. A provisioning failure becomes a title and message handed to a DeferredActionRunnable.
 * A reservation failure other than Forbidden shows an error popup while the fragment is resumed.
 */
package tv.mirada.iris.android.televisa.utility;

import android.content.res.Resources;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import tv.mirada.iris.android.androidcomponents.player.ProvisioningErrorHandler;
import tv.mirada.iris.android.androidcomponents.utility.CastContentHelper;
import tv.mirada.iris.android.androidcomponents.utility.UIPopupHelperKt;
import tv.mirada.iris.android.androidinterface.comms.concurrency.PlaybackConcurrencyError;
import tv.mirada.iris.android.androidinterface.comms.concurrency.Reservation;
import tv.mirada.iris.android.androidinterface.model.Playable;
import tv.mirada.iris.android.androidinterface.model.provisioning.DeviceProvisionError;
import tv.mirada.iris.android.inspire.izzigo.R;
import tv.mirada.iris.android.televisa.application.view.ApplicationActivity;
import tv.mirada.iris.domain.playback.CreatePlaybackConcurrencyReservationUseCase;
import tv.mirada.iris.domain.playback.ProvisioningUseCase;

import unnamed.DeferredActionRunnable;
import unnamed.DispatchRunnable;
import unnamed.LockedRunnable;

public class CastSender
        implements CreatePlaybackConcurrencyReservationUseCase.ReservationListener,
        ProvisioningUseCase.ProvisioningUseCaseListener {
    public final CastContentHelper contentHelper;
    public final Fragment fragment;
    public final Playable playable;
    public final Handler handler;
    public final CastSender.PlayerListener playerListener;

    public CastSender(CastContentHelper helper, Fragment fragment, Playable playable, CastSender.PlayerListener playerListener) {
        this.contentHelper = helper;
        this.fragment = fragment;
        this.playable = playable;
        this.playerListener = playerListener;

        // Main-thread handler from the application's executors; every callback result is posted
        // through it.
        handler = ApplicationActivity.appExecutors.mainHandler;
    }

    public void startCasting() {
        // Work starts off the main thread; the content id and this listener are handed to the
        // runnable.
        ApplicationActivity.appExecutors.executor.execute(new LockedRunnable(contentHelper.contentId, this, 22));
    }

    @Override
    public void onProvisioningError(DeviceProvisionError error) {
        // Errors and aborts share one path.
        onProvisioningAborted(error);
    }

    @Override
    public void onProvisioningComplete(String provisioningData) {
        // The provisioning data and server URL go onto the cast request before the dispatch is
        // posted, so the posted step sees them.
        contentHelper.provisioned = true;
        contentHelper.castRequest.setProvisioningData(provisioningData);
        contentHelper.castRequest.setServerUrlToCastMetadata();

        handler.post(new DispatchRunnable(this, 0));
    }

    @Override
    public void onProvisioningAborted(DeviceProvisionError error) {
        final Fragment fragment = this.fragment;
        // This local handler shadows the field, which is why the post below uses this.handler.
        final ProvisioningErrorHandler handler = new ProvisioningErrorHandler();
        handler.handle(error);

        String errorText = null;
        try {
            // The title is first read as a plural with quantity 1; if that id is not found as a
            // plural, the NotFoundException path reads it as a plain string, and a
            // NullPointerException leaves errorText null.
            errorText = fragment.getResources()
                    .getQuantityString(handler.titleRes, 1);
        } catch (Resources.NotFoundException e) {
            errorText = fragment.getString(handler.titleRes);
        } catch (NullPointerException e) {
            // the title stays unset
        }


        int messageArgRes = handler.messageArgRes;
        // A messageArgRes of 0 means no argument, so null is formatted into the message.
        String messageArg = messageArgRes != 0 ? fragment.getString(messageArgRes) : null;
        String message = fragment.getString(handler.messageRes, messageArg);

        this.handler.post(new DeferredActionRunnable(17, this, errorText, message));
    }

    @Override
    public void onReservationError(PlaybackConcurrencyError error) {
        // Forbidden is handled like a reservation with zero delay, so casting continues down the
        // same dispatch path as onReservationCreated.
        if (error instanceof PlaybackConcurrencyError.Forbidden) {
            contentHelper.concurrencyReserved = true;
            contentHelper.castRequest.setConcurrencyDelay(0L);
            this.handler.post(new DispatchRunnable(this, 1));
        } else if (fragment.isResumed()) {

            UIPopupHelperKt.showErrorPopup(
                    fragment.getFragmentManager(),
                    R.string.iris_error_player_concurrency,
                    R.string.iris_error_player_concurrency_code, null);
        }
    }

    @Override
    public void onReservationCreated(Reservation reservation) {
        contentHelper.concurrencyReserved = true;
        // The reservation's delay is copied to the cast request before the dispatch is posted.
        contentHelper.castRequest.setConcurrencyDelay(reservation.delay);
        this.handler.post(new DispatchRunnable(this, 1));
    }

    public interface PlayerListener {
        void onPlayerEvent();
    }
}
