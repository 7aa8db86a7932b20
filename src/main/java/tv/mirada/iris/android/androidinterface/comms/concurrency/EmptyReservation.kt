package tv.mirada.iris.android.androidinterface.comms.concurrency

import java.util.Date

/**
 * The reservation a result carries when there is none: empty id, no time to live, epoch date.
 * Compare with `===` or `is EmptyReservation`.
 */
object EmptyReservation : Reservation(0, "", Date(0L))
