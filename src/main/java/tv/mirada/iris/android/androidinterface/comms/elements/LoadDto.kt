/*
 * Gson-read description of a content load: url, method and params, whose map type matches the
 * query parameters of the node-list calls, plus slot, rating and localisation details.
 */
package tv.mirada.iris.android.androidinterface.comms.elements

import com.google.gson.annotations.SerializedName

import tv.mirada.iris.android.androidinterface.comms.commons.AppDetailsDto

data class LoadDto(
    @SerializedName("url")
    val url: String?,
    @SerializedName("population")
    val population: String?,
    @SerializedName("personalised")
    val personalised: Boolean?,
    @SerializedName("method")
    val method: String?,
    @SerializedName("params")
    val params: Map<String, String>?,
    @SerializedName("slotId")
    val slotId: String?,
    @SerializedName("nodesCount")
    val nodesCount: Int?,
    @SerializedName("parentalRating")
    val parentalRating: Int?,
    @SerializedName("recommLocalisation")
    val recommLocalisation: List<String>?,
    @SerializedName("appDetails")
    val appDetails: AppDetailsDto? = null)
