package tv.mirada.iris.android.androidinterface.comms.concurrency

import tv.mirada.iris.android.androidinterface.comms.Result

/**
 * Outcome of a reservation list request; the data is the list of reservations, empty whenever
 * there is none. A Throwable gives codes -1 and GenericError.
 */
class PlaybackConcurrencyListResult private constructor(
    httpCode: Int,
    irisCode: Short,
    error: PlaybackConcurrencyError?,
    reservations: List<Reservation>,
    throwable: Throwable?
) : Result<PlaybackConcurrencyError, List<Reservation>>(httpCode, irisCode, error, reservations, throwable) {

    constructor(throwable: Throwable) :
        this(-1, -1, PlaybackConcurrencyError.GenericError, emptyList(), throwable)

    constructor(httpCode: Int, irisCode: Short, reservations: List<Reservation>) :
        this(httpCode, irisCode, null, reservations, null)

    constructor(httpCode: Int, irisCode: Short, error: PlaybackConcurrencyError) :
        this(httpCode, irisCode, error, emptyList(), null)
}
