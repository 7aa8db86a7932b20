package tv.mirada.iris.android.androidinterface.comms.concurrency

import tv.mirada.iris.android.androidinterface.comms.Result

/**
 * Outcome of a reservation request; the data is the Reservation, and EmptyReservation whenever
 * there is none, so it is never null. A Throwable gives codes -1 and GenericError; the
 * no-argument result has codes -1 and no error.
 */
class PlaybackConcurrencyResult private constructor(
    httpCode: Int,
    irisCode: Short,
    error: PlaybackConcurrencyError?,
    reservation: Reservation,
    throwable: Throwable?
) : Result<PlaybackConcurrencyError, Reservation>(httpCode, irisCode, error, reservation, throwable) {

    constructor() : this(-1, -1, null, EmptyReservation, null)

    constructor(throwable: Throwable) :
        this(-1, -1, PlaybackConcurrencyError.GenericError, EmptyReservation, throwable)

    constructor(httpCode: Int, irisCode: Short, reservation: Reservation) :
        this(httpCode, irisCode, null, reservation, null)

    constructor(httpCode: Int, irisCode: Short, error: PlaybackConcurrencyError) :
        this(httpCode, irisCode, error, EmptyReservation, null)
}
