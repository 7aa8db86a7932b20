/*
 * Creates the API client's SessionRetrofitService from its factory in init and forwards base URL
 * changes to that client.
 */
package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.comms.user.SessionApiClient
import tv.mirada.iris.android.androidinterface.comms.user.SessionRetrofitService

class SessionService(val apiClient: SessionApiClient) :
        Service("SessionService"),
        RetrofitService {


    override fun init() {
        // The factory result is cast, so a service of another type throws here.
        apiClient.retrofitService = apiClient.retrofitServiceFactory.createService() as SessionRetrofitService
    }

    override fun setBaseUrl(baseUrl: String?) {
        apiClient.setBaseUrl(baseUrl)
    }

}
