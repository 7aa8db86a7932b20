/*
 * Holds a hand-written SubscriptionsRetrofitService in place of one generated by Retrofit. Its
 * three overrides mirror the interface's request calls. Each takes a header map and an identity
 * token and returns a Retrofit Call typed to one of the response DTOs in the response package.
 */
package tv.mirada.iris.android.androidinterface.comms.subscriptions

import retrofit2.Call

import tv.mirada.iris.android.androidinterface.comms.subscriptions.response.ResponseActiveDto
import tv.mirada.iris.android.androidinterface.comms.subscriptions.response.ResponseListUpgradePackagesDto
import tv.mirada.iris.android.androidinterface.comms.subscriptions.response.ResponseUpgradeDto

import tv.mirada.iris.android.androidinterface.model.SubscriptionType

class SubscriptionsRetrofitServiceStub : SubscriptionsRetrofitService{
    override fun requestActive(headers: Map<String, String>, identityToken: String): Call<ResponseActiveDto> {
        TODO("Not yet implemented")
    }

    /**
     * broadcastServiceId, svodOnlyChannels and upgradeType are nullable types, so callers may pass
     * null for any of them.
     */
    override fun requestListUpgrades(headers: Map<String, String>, broadcastServiceId: String?, identityToken: String, language: String, svodOnlyChannels: List<String>?, upgradeType: SubscriptionType?): Call<ResponseListUpgradePackagesDto> {
        TODO("Not yet implemented")
    }

    override fun requestUpgrade(headers: Map<String, String>, identityToken: String, language: String, packageId: String, operatorAttributes: Map<String, String>?): Call<ResponseUpgradeDto> {
        TODO("Not yet implemented")
    }
}
