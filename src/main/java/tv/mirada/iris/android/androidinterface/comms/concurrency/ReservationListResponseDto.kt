package tv.mirada.iris.android.androidinterface.comms.concurrency

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The user's current reservations with the platform's error code.
 */
class ReservationListResponseDto {
    @SerializedName("error")
    @Expose
    var error: Short = 0

    @SerializedName("reservations")
    @Expose
    var reservations: List<ReservationDto>? = null
}
