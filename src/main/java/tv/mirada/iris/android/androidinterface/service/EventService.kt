package tv.mirada.iris.android.androidinterface.service

import java.util.Calendar
import tv.mirada.iris.android.androidinterface.comms.epg.EPGApiClient
import tv.mirada.iris.android.androidinterface.util.LruCache

/**
 * The TV guide's events: fetched through [apiClient] from [epgDataUrl], [pastDays] days back and
 * [futureDays] days ahead, and kept in [cache].
 */
class EventService(
    private val apiClient: EPGApiClient,
    private val cache: LruCache<Any, Any>,
    private val backgroundTasksService: BackgroundTasksService,
    private val epgDataUrl: String?,
    private val pastDays: Int,
    private val futureDays: Int,
    private val languageProvider: Iso3CodeLanguageProviderImpl,
    private val configurationSupplier: ConfigurationSupplier,
    private val dynamicConfigurationService: DynamicConfigurationService?
) : Service("EventService", 0), RetrofitService {

    /**
     * The channel's events on the day of [day], as the guide's use cases read them: a Result whose
     * data is an EPGEventsGrid.
     */
    fun getEvents(channelId: String, day: Calendar) = apiClient.getEvents(channelId, day)

    override fun setBaseUrl(baseUrl: String?) {
        apiClient.setBaseUrl(baseUrl)
    }
}
