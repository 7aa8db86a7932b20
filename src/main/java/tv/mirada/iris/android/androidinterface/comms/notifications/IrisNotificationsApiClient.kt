package tv.mirada.iris.android.androidinterface.comms.notifications

import java.util.concurrent.ConcurrentHashMap

import tv.mirada.iris.android.androidinterface.comms.GenericResponse
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.IrisNotificationListUpdate
import tv.mirada.iris.android.androidinterface.model.IrisNotificationsData
import tv.mirada.iris.android.androidinterface.model.PlatformConnectionSettings
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.androidinterface.service.Iso3CodeLanguageProvider
import tv.mirada.iris.android.androidinterface.service.Iso3CodeLanguageProviderImpl
import tv.mirada.iris.android.androidinterface.service.IrisNotificationsService
import tv.mirada.iris.android.androidinterface.service.RetrofitServiceFactory
import tv.mirada.iris.android.utilities.Clock
import tv.mirada.iris.android.utilities.SystemCurrentTime

/**
 * Synchronous notifications data source of IrisNotificationsService. Notifications are mapped
 * with IrisNotificationsDataMapper, as the pushed ones are, on the given clock or else the system
 * clock. Languages are sent as upper-case ISO3 codes. Any failure comes back as a GENERIC_ERROR
 * Result.
 */
class IrisNotificationsApiClient(
    languageProvider: Iso3CodeLanguageProviderImpl,
    private val retrofitServiceFactory: RetrofitServiceFactory,
    baseUrl: String?,
    private val connectionSettings: PlatformConnectionSettings,
    private val clock: Clock?
) : IrisNotificationsService.SyncDataSource {

    enum class NotificationsError {
        GENERIC_ERROR
    }

    private val languageProvider: Iso3CodeLanguageProvider = languageProvider

    @Volatile
    private var retrofitService: IrisNotificationsRetrofitService? = null

    /**
     * ConcurrentHashMap rejects null values, so a missing value removes its key.
     */
    private val headers = ConcurrentHashMap<String, String>()

    init {
        // An empty URL builds nothing; the service is built when the base URL is set.
        if (!baseUrl.isNullOrEmpty()) setBaseUrl(baseUrl)
    }

    override fun setBaseUrl(baseUrl: String?) {
        retrofitServiceFactory.baseUrl = baseUrl
        retrofitService = retrofitServiceFactory.createService() as IrisNotificationsRetrofitService?
    }

    override fun onUserLoggedIn(u: User?) {
        headers["Authorization"] = u?.authToken.orEmpty()
    }

    override fun onProfileChanged(p: Profile?) {
        if (p == null) headers.remove("IRIS-PROFILE-ID") else headers["IRIS-PROFILE-ID"] = p.id
    }

    override fun onUserSessionRemoved() {
        headers.clear()
    }

    /**
     * The polling key itself carries no notification, so every change asks for a reload.
     */
    override fun fetchNotificationUpdate(key: String): IrisNotificationListUpdate? = IrisNotificationListUpdate()

    /**
     * The notification list of the subscription hardwareNotificationId.
     */
    override fun fetchNotificationsData(hardwareNotificationId: String?): Result<NotificationsError, IrisNotificationsData> =
        fetch(hardwareNotificationId, null)

    /**
     * The notification list of the device with push token externalToken.
     */
    override fun fetchNotifications(externalToken: String?): Result<NotificationsError, IrisNotificationsData> =
        fetch(null, externalToken)

    /**
     * The data holds the language, the subscription's hardware notification id and the topics to
     * subscribe and to unsubscribe.
     */
    override fun fetchSubscriptions(externalToken: String?): Result<NotificationsError, IrisNotificationsData> = try {
        val response = retrofitService!!.subscribe(headers, externalToken, languageProvider.upperCase).execute()
        val body = response.body()
        if (response.isSuccessful && body != null && body.error.toInt() == 0) {
            val data = IrisNotificationsData(
                language = body.language ?: languageProvider.upperCase,
                hardwareNotificationId = body.hardwareNotificationId,
                externalToken = externalToken,
                topics = body.topics.orEmpty(),
                topicsToUnsubscribe = body.topicsToUnsubscribe.orEmpty()
            )
            Result(response.code(), 0, null, data, null)
        } else {
            Result(response.code(), body?.error ?: (-1).toShort(), NotificationsError.GENERIC_ERROR, null, null)
        }
    } catch (t: Throwable) {
        Result(-1, -1, NotificationsError.GENERIC_ERROR, null, t)
    }

    override fun updateTopics(originalHardwareId: String?, topics: List<String>): Result<NotificationsError, GenericResponse> = try {
        val response = retrofitService!!.updateTopics(headers, originalHardwareId, topics).execute()
        val body = response.body()
        if (response.isSuccessful && body != null && body.error.toInt() == 0) {
            Result(response.code(), 0, null, GenericResponse(), null)
        } else {
            Result(response.code(), body?.error ?: (-1).toShort(), NotificationsError.GENERIC_ERROR, null, null)
        }
    } catch (t: Throwable) {
        Result(-1, -1, NotificationsError.GENERIC_ERROR, null, t)
    }

    private fun fetch(hardwareNotificationId: String?, externalToken: String?): Result<NotificationsError, IrisNotificationsData> = try {
        val response = retrofitService!!.getNotifications(
            headers, hardwareNotificationId, externalToken, languageProvider.upperCase
        ).execute()
        val body = response.body()
        if (response.isSuccessful && body != null) {
            Result(response.code(), 0, null, IrisNotificationsDataMapper(SOURCE, clock ?: SystemCurrentTime(0)).map(body), null)
        } else {
            Result(response.code(), -1, NotificationsError.GENERIC_ERROR, null, null)
        }
    } catch (t: Throwable) {
        Result(-1, -1, NotificationsError.GENERIC_ERROR, null, t)
    }

    private companion object {
        /**
         * Source name given to the mapper for notifications fetched from the API.
         */
        const val SOURCE = "api"
    }
}
