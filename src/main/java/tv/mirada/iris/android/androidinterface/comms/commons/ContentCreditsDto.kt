/*
 * Credit entry whose Gson "loc" list supplies localized names.
 */
package tv.mirada.iris.android.androidinterface.comms.commons

import com.google.gson.annotations.SerializedName

data class ContentCreditsDto(
        @SerializedName("loc") val localizedData: List<LocalizedDataDto>?
)
