/*
 * Parses a JSON list of partner IDs with Gson and exposes it as partnerIds, mapping each
 * deviceList entry, in order, to its model and partnerId. partnerIds stays null until init runs,
 * and each call to init replaces it.
 */
package tv.mirada.iris.uiframework.utils

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import tv.mirada.iris.android.androidinterface.model.NetflixPartnerId
import tv.mirada.iris.android.androidinterface.service.NetflixPartnerIdsProvider

class ResourcesNetflixPartnerIdsProvider: NetflixPartnerIdsProvider {

    override var partnerIds: List<NetflixPartnerId>? = null

    fun init(jsonPartnerIds: String) {
        val gson = Gson()
        val result = gson.fromJson(jsonPartnerIds, NetflixPartnerIdsListDto::class.java)
        this.partnerIds = result.partnerIdsList
            .asSequence()
            .map {
                NetflixPartnerId(it.model, it.partnerId)
            }
            .toList()
    }

    data class NetflixPartnerIdsListDto(
        @SerializedName("deviceList")
        val partnerIdsList: List<NetflixPartnerIdItem> = emptyList()
    )

    /**
     * Absent keys default to empty strings.
     */
    data class NetflixPartnerIdItem(
        @SerializedName("model")
        val model: String = "",
        @SerializedName("partnerId")
        val partnerId: String = ""
    )

}
