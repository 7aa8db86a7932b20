package tv.mirada.iris.android.androidinterface.comms.tvinfo

import com.google.gson.annotations.SerializedName

import tv.mirada.iris.android.androidinterface.comms.GenericResponseDto
import tv.mirada.iris.android.androidinterface.comms.commons.DeliveryDto

/**
 * One page of broadcast events. Every parameter has a default, so Gson uses the no-arg
 * constructor and missing totals stay 0.
 */
data class EventsResponseDto(
    @SerializedName("deliveries")
    val deliveries: List<DeliveryDto>? = null,

    @SerializedName("totalElements")
    val totalElements: Int = 0,

    @SerializedName("totalPages")
    val totalPages: Int = 0
) : GenericResponseDto()
