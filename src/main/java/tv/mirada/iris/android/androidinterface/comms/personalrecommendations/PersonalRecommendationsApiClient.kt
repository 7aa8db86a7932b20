package tv.mirada.iris.android.androidinterface.comms.personalrecommendations

import tv.mirada.iris.android.androidinterface.service.RetrofitService
import tv.mirada.iris.android.androidinterface.service.RetrofitServiceFactory

/**
 * Personal recommendations data source of PersonalRecommendationService. It holds the Retrofit
 * service and rebuilds it when the base URL changes.
 */
class PersonalRecommendationsApiClient(
    private val retrofitServiceFactory: RetrofitServiceFactory
) : RetrofitService {

    @Volatile
    private var retrofitService: PersonalRecommendationsRetrofitService? = null

    override fun setBaseUrl(baseUrl: String?) {
        retrofitServiceFactory.baseUrl = baseUrl
        retrofitService = retrofitServiceFactory.createService() as PersonalRecommendationsRetrofitService?
    }
}
