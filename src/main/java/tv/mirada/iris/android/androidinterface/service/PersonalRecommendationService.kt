package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.comms.personalrecommendations.PersonalRecommendationsApiClient
import tv.mirada.iris.android.androidinterface.service.serialization.PersonalRecommendationDataSerializer

/**
 * The user's ratings and recommendation scores, fetched through [apiClient] and stored through
 * [serializer].
 */
class PersonalRecommendationService(
    private val apiClient: PersonalRecommendationsApiClient,
    private val serializer: PersonalRecommendationDataSerializer
) : Service("PersonalRecommendationService", 0), RetrofitService {

    override fun setBaseUrl(baseUrl: String?) {
        apiClient.setBaseUrl(baseUrl)
    }
}
