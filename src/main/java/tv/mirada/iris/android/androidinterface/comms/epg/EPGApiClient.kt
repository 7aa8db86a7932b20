package tv.mirada.iris.android.androidinterface.comms.epg

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import retrofit2.HttpException
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.epg.EPGEventsGrid
import tv.mirada.iris.android.androidinterface.service.Iso3CodeLanguageProviderImpl
import tv.mirada.iris.android.androidinterface.service.RetrofitService
import tv.mirada.iris.android.androidinterface.service.RetrofitServiceFactory

/**
 * Reads the guide through Retrofit, one channel and day per request, against the platform base
 * URL. Calls run synchronously.
 */
class EPGApiClient(
    private val serviceFactory: RetrofitServiceFactory,
    @Suppress("UNUSED_PARAMETER") epgUrl: String?,
    @Suppress("UNUSED_PARAMETER") epgDataUrl: String?,
    private val languageProvider: Iso3CodeLanguageProviderImpl
) : RetrofitService {

    @Volatile
    private var retrofitService: EPGRetrofitService? = null

    /**
     * The data is an EPGEventsGrid of the channel's events on the day of the calendar, in its
     * time zone; events without a start or end are left out. An HTTP failure gives an
     * HttpException as the error, any other failure the Throwable.
     */
    fun getEvents(channelId: String, day: Calendar) =
        try {
            val date = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                .apply { timeZone = day.timeZone }
                .format(day.time)
            val response = retrofitService!!
                .getEvents(emptyMap(), channelId, date, languageProvider.upperCase)
                .execute()
            if (response.isSuccessful) {
                val events = response.body()?.events.orEmpty().mapNotNull { dto ->
                    val start = dto.start ?: return@mapNotNull null
                    val end = dto.end ?: return@mapNotNull null
                    EPGEventsGrid.GridEvent(dto.ordinal, dto.eventId, dto.channelId ?: channelId, Date(start), Date(end), dto.content)
                }
                Result(null, EPGEventsGrid(events))
            } else {
                Result(HttpException(response), null)
            }
        } catch (th: Throwable) {
            Result(th, null)
        }

    override fun setBaseUrl(baseUrl: String?) {
        serviceFactory.baseUrl = baseUrl
        retrofitService = serviceFactory.createService() as EPGRetrofitService?
    }
}
