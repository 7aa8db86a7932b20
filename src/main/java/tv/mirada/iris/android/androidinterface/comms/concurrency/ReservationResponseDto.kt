package tv.mirada.iris.android.androidinterface.comms.concurrency

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Answer to a reservation request, and the error body of a refused one: the platform's error
 * code, the reservation when one was granted and the limits that refused it.
 */
class ReservationResponseDto {
    @SerializedName("error")
    @Expose
    var error: Short = 0

    @SerializedName("reservation")
    @Expose
    var reservation: ReservationDto? = null

    @SerializedName("limits")
    @Expose
    var limits: List<LimitsDto>? = null
}
