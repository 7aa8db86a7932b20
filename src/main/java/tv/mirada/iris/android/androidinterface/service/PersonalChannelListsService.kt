package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.comms.personallists.PersonalListsApiClient

/**
 * The user's (or, with profiles, the profile's) own channel lists, fetched through [apiClient]
 * and stored through [serializer].
 */
class PersonalChannelListsService(
    private val apiClient: PersonalListsApiClient,
    private val serializer: ChannelListSerializerDispatcher,
    private val configurationSupplier: ConfigurationSupplier
) : Service("PersonalChannelListsService", 0), RetrofitService {

    override fun setBaseUrl(baseUrl: String?) {
        apiClient.setBaseUrl(baseUrl)
    }
}
