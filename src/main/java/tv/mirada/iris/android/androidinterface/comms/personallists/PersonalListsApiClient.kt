package tv.mirada.iris.android.androidinterface.comms.personallists

import tv.mirada.iris.android.androidinterface.service.Iso3CodeLanguageProvider
import tv.mirada.iris.android.androidinterface.service.Iso3CodeLanguageProviderImpl
import tv.mirada.iris.android.androidinterface.service.RetrofitService
import tv.mirada.iris.android.androidinterface.service.RetrofitServiceFactory

/**
 * Personal channel lists data source of PersonalChannelListsService. With profiles enabled the
 * lists belong to the selected profile, otherwise to the user. It holds the Retrofit service and
 * rebuilds it when the base URL changes.
 */
class PersonalListsApiClient(
    private val retrofitServiceFactory: RetrofitServiceFactory,
    languageProvider: Iso3CodeLanguageProviderImpl,
    private val profilesEnabled: Boolean
) : RetrofitService {

    private val languageProvider: Iso3CodeLanguageProvider = languageProvider

    @Volatile
    private var retrofitService: PersonalListsRetrofitService? = null

    override fun setBaseUrl(baseUrl: String?) {
        retrofitServiceFactory.baseUrl = baseUrl
        retrofitService = retrofitServiceFactory.createService() as PersonalListsRetrofitService?
    }
}
