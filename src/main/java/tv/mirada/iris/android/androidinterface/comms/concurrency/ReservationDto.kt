package tv.mirada.iris.android.androidinterface.comms.concurrency

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One reservation as the platform sends it: its id and its time to live in seconds.
 */
data class ReservationDto(
    @SerializedName("id")
    @Expose
    val id: String,
    @SerializedName("ttl")
    @Expose
    val ttl: Int
)
