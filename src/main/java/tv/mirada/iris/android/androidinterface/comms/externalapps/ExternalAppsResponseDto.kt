/*
 * Gson shape of the ratings response: a nullable list of entries, each with an app id and an
 * optional parental rating.
 */
package tv.mirada.iris.android.androidinterface.comms.externalapps

import com.google.gson.annotations.SerializedName

data class ExternalAppsResponseDto(
    @SerializedName("otAppsRatingKey")
    val apps: List<ExternalAppsRatingDto>?
){
    data class ExternalAppsRatingDto(
        @SerializedName("id")
        val packageId: String?,

        @SerializedName("parentalRating")
        val parentalRating: Int?
    )
}
