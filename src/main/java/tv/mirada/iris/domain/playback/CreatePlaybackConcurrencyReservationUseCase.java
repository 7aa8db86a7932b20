package tv.mirada.iris.domain.playback;

import tv.mirada.iris.android.androidinterface.comms.concurrency.PlaybackConcurrencyError;
import tv.mirada.iris.android.androidinterface.comms.concurrency.Reservation;

/**
 * Reserves a playback stream with the platform's concurrency service before playing or casting.
 */
public class CreatePlaybackConcurrencyReservationUseCase {

    /**
     * Hears how the reservation went.
     */
    public interface ReservationListener {

        void onReservationError(PlaybackConcurrencyError error);

        void onReservationCreated(Reservation reservation);
    }
}
