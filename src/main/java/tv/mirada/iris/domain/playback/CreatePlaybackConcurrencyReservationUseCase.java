package tv.mirada.iris.domain.playback;

import tv.mirada.iris.android.androidinterface.comms.Result;
import tv.mirada.iris.android.androidinterface.comms.concurrency.PlaybackConcurrencyError;
import tv.mirada.iris.android.androidinterface.comms.concurrency.Reservation;
import tv.mirada.iris.android.androidinterface.service.PlaybackConcurrencyService;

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

    public final PlaybackConcurrencyService playbackConcurrencyService;

    public CreatePlaybackConcurrencyReservationUseCase(PlaybackConcurrencyService playbackConcurrencyService) {
        this.playbackConcurrencyService = playbackConcurrencyService;
    }

    /**
     * Asks the platform for a stream of [contentId] on this device, on the caller's thread (a
     * request: never the main thread), and tells [listener] the reservation or why it was refused.
     */
    public void execute(String contentId, ReservationListener listener) {
        Result<?, ?> result = playbackConcurrencyService.getDataSource().checkConcurrency(contentId);
        if (result.error instanceof PlaybackConcurrencyError) {
            listener.onReservationError((PlaybackConcurrencyError) result.error);
        } else if (result.data instanceof Reservation) {
            listener.onReservationCreated((Reservation) result.data);
        } else {
            listener.onReservationError(PlaybackConcurrencyError.GenericError.INSTANCE);
        }
    }
}
