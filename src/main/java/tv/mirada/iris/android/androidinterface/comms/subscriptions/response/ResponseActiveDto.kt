/*
 * Holds the body returned for requestActive: three parallel-named string lists mapped from the
 * bid, bsi and vid keys, extending GenericResponseDto.
 */
package tv.mirada.iris.android.androidinterface.comms.subscriptions.response

import com.google.gson.annotations.SerializedName

import tv.mirada.iris.android.androidinterface.comms.GenericResponseDto

data class ResponseActiveDto(
        @SerializedName("bid")
        val bid: List<String>,
        @SerializedName("bsi")
        val bsi: List<String>,
        @SerializedName("vid")
        val vid: List<String>
) : GenericResponseDto()
