package tv.mirada.iris.android.androidinterface.comms.deeplink

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import tv.mirada.iris.android.androidinterface.model.DeepLinkData
import tv.mirada.iris.android.androidinterface.model.DeepLinkLocator

interface DeepLinkRetrofitService {

    /**
     * The locator goes as the JSON body; the reply is the deep link to open.
     */
    @POST("deeplinks")
    fun getDeepLink(
        @HeaderMap headers: Map<String, String>,
        @Body locator: DeepLinkLocator
    ): Call<DeepLinkData>
}
