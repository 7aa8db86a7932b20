/*
 * Holds one name/value detail pair; the backticks are needed because val is a Kotlin keyword.
 */
package tv.mirada.iris.android.androidinterface.comms.subscriptions.response

import com.google.gson.annotations.SerializedName

data class PackageSubscriptionDetailsDto(
    @SerializedName("nam")
    val nam: String,
    @SerializedName("val")
    val `val`: String
)
