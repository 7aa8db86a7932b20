/*
 * Builds and holds, as one process-wide object, the app's data services and the shared pieces they
 * use: storage folders, HTTP interceptors, the background executor, parental control and the user
 * session hooks. initialize expects the caller to have set fields such as application,
 * irisPlatform, clock, preferencesManager, parentalRatingListProvider,
 * elementsDefaultHomeProvider, compatibilityDeviceType, hardwareId and asyncDataSource beforehand.
 * It then creates the services in a fixed order, picks a real or stub version from the platform
 * feature flags, and appends each to services. The static helpers broadcast over that list, so
 * login, update, logout, profile and base URL changes reach every service of the matching type in
 * insertion order. Session refresh is wired into the shared RetrofitServiceFactory interceptor,
 * which calls back into the user service and secure storage.
 */
package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.domain.NotificationTypes
import tv.mirada.iris.android.androidinterface.model.IrisDynamicConfigurationKey
import android.app.Application
import android.os.Build

import java.io.File
import java.util.ArrayList
import java.util.Collections
import java.util.EnumMap
import java.util.HashMap
import java.util.Locale
import java.util.Objects
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers

import okhttp3.Cache
import okhttp3.Interceptor

import org.apache.commons.lang3.ArrayUtils
import org.apache.commons.lang3.StringUtils

import tv.iris.logger.Logger
import tv.iris.logger.dataaccess.SondaRequestDataAccess
import tv.mirada.iris.android.androidinterface.comms.ApplicationStatusHandler
import tv.mirada.iris.android.androidinterface.comms.FileDownloaderImpl
import tv.mirada.iris.android.androidinterface.comms.IrisInterfaceException
import tv.mirada.iris.android.androidinterface.comms.bookmark.BookmarkApiClient
import tv.mirada.iris.android.androidinterface.comms.bookmark.BookmarkRetrofitService
import tv.mirada.iris.android.androidinterface.comms.bootstrap.BootstrapDatasourceImpl
import tv.mirada.iris.android.androidinterface.comms.channels.ChannelsApiClient
import tv.mirada.iris.android.androidinterface.comms.channels.ChannelsRetrofitService
import tv.mirada.iris.android.androidinterface.comms.compatibility.CompatibilityApiClient
import tv.mirada.iris.android.androidinterface.comms.compatibility.CompatibilityRetrofitService
import tv.mirada.iris.android.androidinterface.comms.compatibility.CompatibilityStubApiClient
import tv.mirada.iris.android.androidinterface.comms.concurrency.ConcurrencyApiClient
import tv.mirada.iris.android.androidinterface.comms.concurrency.ConcurrencyStubApiClient
import tv.mirada.iris.android.androidinterface.comms.concurrency.PlaybackConcurrencyRetrofitService
import tv.mirada.iris.android.androidinterface.comms.configuration.DynamicConfigurationApiClient
import tv.mirada.iris.android.androidinterface.comms.configuration.DynamicConfigurationRetrofitService
import tv.mirada.iris.android.androidinterface.comms.content.ContentApiClient
import tv.mirada.iris.android.androidinterface.comms.content.ContentsRetrofitService
import tv.mirada.iris.android.androidinterface.comms.deeplink.DeepLinkApiClient
import tv.mirada.iris.android.androidinterface.comms.deeplink.DeepLinkRetrofitService
import tv.mirada.iris.android.androidinterface.comms.device.DeviceApiClient
import tv.mirada.iris.android.androidinterface.comms.download.DownloadApiClient
import tv.mirada.iris.android.androidinterface.comms.download.DownloadRetrofitService
import tv.mirada.iris.android.androidinterface.comms.elements.ElementsApiClient
import tv.mirada.iris.android.androidinterface.comms.elements.ElementsRetrofitService
import tv.mirada.iris.android.androidinterface.comms.elements.FakeElementsApiClient
import tv.mirada.iris.android.androidinterface.comms.elements.virtualchannels.VirtualChannelRetrofitService
import tv.mirada.iris.android.androidinterface.comms.elements.virtualchannels.VirtualChannelsApiClient
import tv.mirada.iris.android.androidinterface.comms.epg.EPGApiClient
import tv.mirada.iris.android.androidinterface.comms.epg.EPGRetrofitService
import tv.mirada.iris.android.androidinterface.comms.errormessages.ErrorMessagesApiClient
import tv.mirada.iris.android.androidinterface.comms.errormessages.ErrorMessagesStubApiClient
import tv.mirada.iris.android.androidinterface.comms.errormessages.MessagesListRetrofitService
import tv.mirada.iris.android.androidinterface.comms.externalapps.ExternalAppsApiClient
import tv.mirada.iris.android.androidinterface.comms.externalapps.ExternalAppsRetrofitService
import tv.mirada.iris.android.androidinterface.comms.genre.CategoryApiClient
import tv.mirada.iris.android.androidinterface.comms.genre.CategoryRetrofitService
import tv.mirada.iris.android.androidinterface.comms.genre.GenreApiClient
import tv.mirada.iris.android.androidinterface.comms.genre.GenreRetrofitService
import tv.mirada.iris.android.androidinterface.comms.interceptors.AddHeadersInterceptor
import tv.mirada.iris.android.androidinterface.comms.interceptors.ModifyCacheResponseHeadersInterceptor
import tv.mirada.iris.android.androidinterface.comms.interceptors.ModifySuccessResponseHeadersInterceptor
import tv.mirada.iris.android.androidinterface.comms.interceptors.RefreshUserSessionInterceptor
import tv.mirada.iris.android.androidinterface.comms.interceptors.RequestMapperInterceptor
import tv.mirada.iris.android.androidinterface.comms.interceptors.RestrictiveModeInterceptor
import tv.mirada.iris.android.androidinterface.comms.interceptors.TvInfoIncludeAdultInterceptor
import tv.mirada.iris.android.androidinterface.comms.messaging.commands.CommandFactoryJson
import tv.mirada.iris.android.androidinterface.comms.mosaics.MosaicApiClient
import tv.mirada.iris.android.androidinterface.comms.mosaics.MosaicRetrofitService
import tv.mirada.iris.android.androidinterface.comms.mosaics.MosaicStubApiClient
import tv.mirada.iris.android.androidinterface.comms.netflix.NetflixApiClient
import tv.mirada.iris.android.androidinterface.comms.notifications.IrisNotificationsApiClient
import tv.mirada.iris.android.androidinterface.comms.notifications.IrisNotificationsRetrofitService
import tv.mirada.iris.android.androidinterface.comms.operatorinvoice.OperatorInvoiceApiClient
import tv.mirada.iris.android.androidinterface.comms.operatorinvoice.OperatorInvoiceRetrofitService
import tv.mirada.iris.android.androidinterface.comms.operatorinvoice.OperatorInvoiceStubApiClient
import tv.mirada.iris.android.androidinterface.comms.personallists.PersonalListsApiClient
import tv.mirada.iris.android.androidinterface.comms.personallists.PersonalListsRetrofitService
import tv.mirada.iris.android.androidinterface.comms.personalrecommendations.PersonalRecommendationsApiClient
import tv.mirada.iris.android.androidinterface.comms.personalrecommendations.PersonalRecommendationsRetrofitService
import tv.mirada.iris.android.androidinterface.comms.profile.ProfileApiClient
import tv.mirada.iris.android.androidinterface.comms.profile.ProfileRetrofitService
import tv.mirada.iris.android.androidinterface.comms.purchases.PurchasesApiClient
import tv.mirada.iris.android.androidinterface.comms.purchases.PurchasesRetrofitService
import tv.mirada.iris.android.androidinterface.comms.recordings.RecordingsRetrofitService
import tv.mirada.iris.android.androidinterface.comms.register.DeviceRetrofitService
import tv.mirada.iris.android.androidinterface.comms.register.LoginWithDeviceRegister
import tv.mirada.iris.android.androidinterface.comms.segmentation.SegmentationApiClient
import tv.mirada.iris.android.androidinterface.comms.segmentation.SegmentationRetrofitService
import tv.mirada.iris.android.androidinterface.comms.session.LoginWithOAuth2
import tv.mirada.iris.android.androidinterface.comms.streamlocators.StreamLocatorsApiClient
import tv.mirada.iris.android.androidinterface.comms.streamlocators.StreamLocatorsRetrofitService
import tv.mirada.iris.android.androidinterface.comms.subscriptions.SubscriptionsApiClient
import tv.mirada.iris.android.androidinterface.comms.subscriptions.SubscriptionsRetrofitService
import tv.mirada.iris.android.androidinterface.comms.unifiedpolling.DisconnectionTimeManagerDummy
import tv.mirada.iris.android.androidinterface.comms.unifiedpolling.UnifiedPollingApiClient
import tv.mirada.iris.android.androidinterface.comms.unifiedpolling.UnifiedPollingRetrofitService
import tv.mirada.iris.android.androidinterface.comms.user.SessionApiClient
import tv.mirada.iris.android.androidinterface.comms.user.SessionRetrofitService
import tv.mirada.iris.android.androidinterface.comms.user.UserApiClient
import tv.mirada.iris.android.androidinterface.comms.user.UserRetrofitService
import tv.mirada.iris.android.androidinterface.comms.versioninfo.ExternalVersionInfoDataSourceObserver
import tv.mirada.iris.android.androidinterface.comms.versioninfo.VersionInfoApiClient
import tv.mirada.iris.android.androidinterface.comms.versioninfo.VersionInfoRetrofitService
import tv.mirada.iris.android.androidinterface.comms.vouchers.VoucherApiClient
import tv.mirada.iris.android.androidinterface.comms.vouchers.VouchersRetrofitService
import tv.mirada.iris.android.androidinterface.comms.wishlist.WishlistApiClient
import tv.mirada.iris.android.androidinterface.comms.wishlist.WishlistRetrofitService
import tv.mirada.iris.android.androidinterface.model.ChannelList
import tv.mirada.iris.android.androidinterface.model.IrisConfiguration
import tv.mirada.iris.android.androidinterface.model.IrisPlatform
import tv.mirada.iris.android.androidinterface.model.MessagingSettings
import tv.mirada.iris.android.androidinterface.model.PlatformConnectionSettings
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.androidinterface.service.serialization.CacheableLicensesSerializer
import tv.mirada.iris.android.androidinterface.service.serialization.CacheablePlayablesSerializer
import tv.mirada.iris.android.androidinterface.service.serialization.ConfigurationDataSerializer
import tv.mirada.iris.android.androidinterface.service.serialization.DiskCacheCleaner
import tv.mirada.iris.android.androidinterface.service.serialization.ElementsMenuComponentDataSerializer
import tv.mirada.iris.android.androidinterface.service.serialization.ElementsPageSerializer
import tv.mirada.iris.android.androidinterface.service.serialization.IrisNotificationSerializer
import tv.mirada.iris.android.androidinterface.service.serialization.MessagingTopicsSerializer
import tv.mirada.iris.android.androidinterface.service.serialization.ModuleMapSerializer
import tv.mirada.iris.android.androidinterface.service.serialization.PersonalRecommendationDataSerializer
import tv.mirada.iris.android.androidinterface.service.serialization.RecordingSerializer
import tv.mirada.iris.android.androidinterface.util.BackoffPolicyDelayCalculatorImpl
import tv.mirada.iris.android.androidinterface.util.ElementsRefreshCalculatorImpl
import tv.mirada.iris.android.androidinterface.util.IrisLogger
import tv.mirada.iris.android.androidinterface.util.LegacyDataDecrypter
import tv.mirada.iris.android.androidinterface.util.LruCache
import tv.mirada.iris.android.androidinterface.util.SecureDataStorage
import tv.mirada.iris.android.bootstrap.comms.BootstrapRetrofitServiceFactory
import tv.mirada.iris.android.bootstrap.comms.bootstrap.BootstrapApiClient
import tv.mirada.iris.android.bootstrap.service.BootstrapStorageSecureSettingImpl
import tv.mirada.iris.android.netflixtoken.api.Applicant
import tv.mirada.iris.android.utilities.Clock
import tv.mirada.iris.android.utilities.PreferencesManager
import tv.mirada.iris.android.utilities.devicetype.DeviceInfoProvider
import tv.mirada.iris.database.IrisDatabase
import tv.mirada.iris.database.profiles.ProfilesDatabase
import tv.mirada.iris.domain.DrmInfoHelperImpl
import tv.mirada.iris.domain.ElementsDefaultHomeProvider
import tv.mirada.iris.domain.network.NetworkMonitor
import tv.mirada.iris.domain.parental.AdultStrategy
import tv.mirada.iris.domain.parental.HospitalityStrategy
import tv.mirada.iris.domain.parental.MinorStrategy
import tv.mirada.iris.domain.parental.ParentalControl
import tv.mirada.iris.domain.parental.ParentalControlImpl
import tv.mirada.iris.domain.parental.ParentalControlStub
import tv.mirada.iris.domain.playable.GetMoreSuitablePlayableUseCaseImpl
import tv.mirada.iris.domain.secure.Base64Encoder

import unnamed.ChannelListener
import unnamed.DefaultHeadersProvider
import unnamed.MessagingConfigTask
import unnamed.ModeProvider
import unnamed.PurchaseRefreshTask
import unnamed.ScheduledTask
import unnamed.ServiceCallback
import unnamed.ServiceInitializer
import unnamed.ServiceTask
import unnamed.ValueProvider

object AndroidIrisInterface {

    interface Listener

    /**
     * Set by initialize; registerVersionInfoObservers dereferences it with !!, so that method
     * throws if it runs before initialize has built this service.
     */
    @JvmField
    var versionInfoService: VersionInfoService? = null
    @JvmField
    var irisDatabase: IrisDatabase? = null
    @JvmField
    var messagingService: MessagingService? = null
    @JvmField
    var netflixService: NetflixService? = null
    @JvmField
    var profileService: Service? = null
    /**
     * Supplied by the caller before initialize when channels are enabled; an
     * SdpDependantChannelDataSource gets its API client and serializers injected there, and any
     * other implementation is used as given.
     */
    @JvmField
    var channelDataSource: ChannelDataSource? = null
    @JvmField
    var vouchersService: Service? = null
    @JvmField
    var downloadService: Service? = null
    @JvmField
    var wishlistService: WishlistService? = null
    @JvmField
    var irisNotificationsService: IrisNotificationsService? = null
    @JvmField
    var deepLinkService: Service? = null
    /**
     * personalChannelListsMain and personalChannelListsAlias both end up pointing at the same
     * PersonalChannelListsService as personalChannels, and all three stay null when channels are
     * disabled.
     */
    @JvmField
    var personalChannelListsMain: PersonalChannelListsService? = null
    @JvmField
    var personalChannelListsAlias: PersonalChannelListsService? = null
    @JvmField
    var dataStorage: DataStorageService? = null
    @JvmField
    var localizedDataStorage: DataStorageService? = null
    /**
     * Must be set before initialize, which dereferences it and hands it the notifications service
     * so pushed notifications and the push token reach that service.
     */
    @JvmField
    var asyncDataSource: IrisNotificationsRepository.AsyncDataSource? = null
    @JvmField
    var virtualChannelsService: Service? = null
    /**
     * In device register mode each registerVersionInfoObservers call creates a new observer and
     * stores it here, replacing the previous one.
     */
    @JvmField
    var externalVersionInfoObserver: ExternalVersionInfoDataSourceObserver? = null
    @JvmField
    var personalRecommendationService: PersonalRecommendationService? = null
    @JvmField
    var externalAppsService: ExternalAppsService? = null

    /**
     * Passed unchanged to the ProfileService constructor when profilesEnabled is set.
     */
    @JvmField
    var profileSwitch: Boolean = false
    /**
     * Lets the polling services log the memory use on each update.
     */
    @JvmField
    var debugEnabled: Boolean = false
    /**
     * Set when the device records only on the network PVR, with no set-top box of its own.
     */
    @JvmField
    var npvrOnly: Boolean = false
    /**
     * The device's own address on the local network, when known.
     */
    @JvmField
    var localIpAddress: String? = null

    /**
     * The key of the app data among a content delivery's properties.
     */
    const val APP_DATA_PROPERTY = "appData"

    /**
     * This object, for callers that reach it through an instance.
     */
    @JvmStatic
    fun getInstance(): AndroidIrisInterface = this

    /**
     * The version of the Android platform the app runs on.
     */
    @JvmStatic
    fun getPlatformVersion(): String? = Build.VERSION.RELEASE
    /**
     * Sent as the IRIS-DEVICE-CLASS header by buildHeaders, and left out of the headers while null
     * or empty.
     */
    @JvmField
    var deviceClass: String? = null
    /**
     * Needed by initialize for its cache and files folders and for the Applicant given to
     * NetflixApiClient; initialize throws a NullPointerException through !! if it is unset.
     */
    @JvmField
    var application: Application? = null
    /**
     * Source of the feature flags and connection settings; most accessors and initialize
     * dereference it with !!, so they throw until it is set.
     */
    @JvmField
    var irisPlatform: IrisPlatform? = null
    /**
     * Sent as IRIS-HW-DEVICE-ID, passed to the device-register login and the elements refresh
     * calculator, and dereferenced by initialize in both branches of the concurrency data source,
     * so it must be non-null there.
     */
    @JvmField
    var hardwareId: String? = null
    @JvmField
    var appTag: String? = null
    /**
     * Switches initialize onto the device-register path: the restrictive mode interceptor, the
     * bootstrap service, device-register login, the secure channel list serializer, the messaging
     * service and the extra external version info observer.
     */
    @JvmField
    var deviceRegisterMode: Boolean = false

    /**
     * The executor to delay tasks in the background
     */
    @JvmField
    var backgroundTasksService: BackgroundTasksService? = null

    /**
     * Needed only when initialize has to create backgroundTasksService itself, which happens when
     * no background service was supplied.
     */
    @JvmField
    var uiPublisher: UIPublisher? = null

    @JvmField
    var channelService: ChannelService? = null

    @JvmField
    var personalChannels: PersonalChannelListsService? = null

    @JvmField
    var genreService: GenreService? = null

    /**
     * Required by initialize whether or not compatibility is enabled, because CompatibilityService
     * always takes it through !!.
     */
    @JvmField
    var compatibilityDeviceType: CompatibilityRepository.CompatibilityDeviceType? = null

    @JvmField
    var contentService: ContentService? = null

    @JvmField
    var eventService: EventService? = null

    @JvmField
    var deviceInfoProvider: DeviceInfoProvider? = null
    @JvmField
    var recordingService: Service? = null

    /**
     * Holds a DeviceService or a DeviceServiceStub after initialize; the recordings, purchases and
     * subscriptions steps cast it to DeviceRepository.
     */
    @JvmField
    var deviceRepository: Service? = null
    /**
     * initialize stops with IllegalStateException while this is null; when channels are enabled
     * its default rating seeds ParentalControlImpl.
     */
    @JvmField
    var parentalRatingListProvider: ParentalRatingListProvider? = null
    @JvmField
    var bookmarkService: Service? = null

    @JvmField
    var compatibilityService: CompatibilityService? = null

    @JvmField
    var dynamicConfigurationService: DynamicConfigurationService? = null
    @JvmField
    var userService: UserService? = null
    @JvmField
    var unifiedPollingService: UnifiedPollingService? = null
    @JvmField
    var networkMonitor: NetworkMonitor? = null

    /**
     * initialize hands it to the session refresh interceptor through !!, so it has to be set
     * before initialize runs.
     */
    @JvmField
    var clock: Clock? = null
    @JvmField
    var purchaseService: Service? = null
    @JvmField
    var base64Encoder: Base64Encoder? = null
    @JvmField
    var legacyDataDecrypter: LegacyDataDecrypter? = null
    @JvmField
    var playableService: PlayableService? = null
    @JvmField
    var messagingSettings: MessagingSettings? = null
    @JvmField
    var subscriptionsService: SubscriptionsService? = null
    @JvmField
    var playbackConcurrencyService: PlaybackConcurrencyService? = null
    @JvmField
    var errorMessagesService: ErrorMessagesService? = null
    @JvmField
    var elementsService: ElementsService? = null
    @JvmField
    var bootstrapService: BootstrapService? = null
    /**
     * Wall-clock time in milliseconds of the last direct run in scheduleTask; null means the task
     * has not run yet.
     */
    @JvmField
    var lastCallTime: Long? = null
    @JvmField
    var irisDatabaseUnused: Unit? = null

    @JvmField
    val dummySecureStorage = DummySecureDataStorage()
    /**
     * Starts as a DummySecureDataStorage instance separate from dummySecureStorage; the password
     * under the key "pass" is read from whatever this field holds at the time of the read, so
     * replacing it changes session refresh and the credential checks in the user delegate.
     */
    @JvmField
    var secureStorage: SecureDataStorage = DummySecureDataStorage()

    /**
     * DRM helper
     */
    @JvmField
    val drmInfoHelper = DrmInfoHelperImpl()

    /**
     * List used to keep insertion order
     */
    @JvmField
    val services = ArrayList<Service>()
    /**
     * One handler shared by the unified polling and version info services.
     */
    @JvmField
    val applicationStatusHandler = ApplicationStatusHandler()

    /**
     * Read by initialize and passed into several API clients at construction; updateBaseUrl and
     * setBaseUrl do not change this field.
     */
    @JvmField
    var baseUrl: String = ""
    /**
     * Passed to the elements API client when initialize builds it.
     */
    @JvmField
    var countryCode: String = ""

    /**
     * Reuses DisconnectionTimeManagerDummy.instance, creating and storing one first if that slot
     * is empty, so this field and the static slot hold the same object.
     */
    @JvmField
    val disconnectionTimeManager: DisconnectionTimeManagerDummy = run {
        if (DisconnectionTimeManagerDummy.instance == null) {
            DisconnectionTimeManagerDummy.instance = DisconnectionTimeManagerDummy()
        }
        DisconnectionTimeManagerDummy.instance!!
    }

    /**
     * Fixed from the default locale when the object first loads; for an English locale the
     * provider holds "eng", which initialize also uses as the name of the localized cache folder,
     * and a later change of locale does not alter it.
     */
    @JvmField
    var languageProvider: Iso3CodeLanguageProviderImpl = run {
        val locale = Locale.getDefault()
        var iso3Language = "und"
        try {
            iso3Language = locale.isO3Language
        } catch (e: Exception) {
            // locale without an ISO3 code keeps "und"
        }
        Iso3CodeLanguageProviderImpl(iso3Language)
    }

    /**
     * Shared by the bootstrap service factory and the elements API client.
     */
    @JvmField
    val httpLogger = DefaultHttpLogger()

    @JvmField
    val deviceLabelManager = DeviceLabelManagerDummy()
    /**
     * Must be set before initialize, which throws IllegalStateException after building
     * segmentation if it is still null.
     */
    @JvmField
    var elementsDefaultHomeProvider: ElementsDefaultHomeProvider? = null
    /**
     * Chooses ProfileService over ProfileServiceStub and is also passed to the personal lists and
     * wishlist API clients.
     */
    @JvmField
    var profilesEnabled = false
    /** Profiles onboarding is offered where the platform has profiles. */
    val isOnBoardingEnabled: Boolean
        get() = profilesEnabled
    /**
     * Only when this is set does initialize build WishlistService and register elementsService as
     * its listener.
     */
    @JvmField
    var wishlistEnabled = false
    /**
     * When false, elements come from FakeElementsApiClient and no elements network client or cache
     * folder is created.
     */
    @JvmField
    var elementsApiEnabled = true
    /**
     * When false, a StubSegmentationProvider stands in for both elements and playables and no
     * segmentation service joins services.
     */
    @JvmField
    var segmentationEnabled = true

    /**
     * When set, live and upcoming events are picked for display without regard to their OTT
     * availability.
     */
    @JvmField
    var ignoreOttAvailability = false

    /**
     * Selects the OAuth2 login requester, but only when deviceRegisterMode is false, since the
     * device-register branch is checked first.
     */
    @JvmField
    var sessionOAuthEnabled = false
    /**
     * Services listed here are left out by nonExcludedServices, matched with equals through
     * contains.
     */
    @JvmField
    val excludedServices = ArrayList<Service>()

    /**
     * initialize dereferences it when building UserService, so it must be set beforehand.
     */
    @JvmField
    var preferencesManager: PreferencesManager? = null

    /**
     * initialize dereferences it when building DynamicConfigurationService, so it must be set
     * beforehand.
     */
    @JvmField
    var irisConfiguration: IrisConfiguration? = null

    /**
     * One instance shared by every API client built in initialize, where it is placed first in the
     * interceptor list.
     */
    @JvmField
    val requestMapperInterceptor = RequestMapperInterceptor()
    @JvmField
    val startoverChecker = StartoverChecker()
    /**
     * Also one shared instance, appended after the caller's interceptors so it comes last in the
     * list.
     */
    @JvmField
    val addHeadersInterceptor = AddHeadersInterceptor(DefaultHeadersProvider())
    /**
     * Remains ParentalControlStub unless channels are enabled, in which case initialize replaces
     * it with a ParentalControlImpl.
     */
    @JvmField
    var parentalControl: ParentalControl = ParentalControlStub

    /**
     * Writes url into both baseUrl and primaryUrl of the connection settings, then pushes it to
     * each RetrofitService already in services; a service added later does not receive it. A
     * failure while building the SondaRequestDataAccess URL is printed and swallowed, so the
     * services keep the new URL.
     */
    @JvmStatic
    fun updateBaseUrl(url: String?, secondaryUrl: String?) {
        val connectionSettings = irisPlatform!!.connectionSettings
        connectionSettings.baseUrl = url
        connectionSettings.primaryUrl = url
        connectionSettings.secondaryUrl = secondaryUrl
        setBaseUrl(url)
        val dataAccess = Logger.sondaRequestDataAccess
        try {
            dataAccess.baseUrl = SondaRequestDataAccess.buildBaseUrl(url)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Runs the task at most once a minute while the user is not logged in,
     * and schedules another run after a random delay.
     */
    @JvmStatic
    fun scheduleTask(callable: ScheduledTask) {
        // Runs the task directly only while no user is logged in and either it has never run or
        // more than 60000 ms, one minute, have passed. Example: last run at t=0 s; a call at t=45
        // s skips the run but still reschedules, and a call at t=61 s runs it.
        if (!userService!!.isLoggedIn() && (lastCallTime == null || System.currentTimeMillis() - lastCallTime!! > 60000L)) {
            try {
                // The time is stored before the call, so a task that throws still counts as having
                // run and must wait out the next minute.
                lastCallTime = System.currentTimeMillis()
                callable.call()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        // Checked again because the run may have logged a user in; once a user is logged in, no
        // further run is scheduled.
        if (!userService!!.isLoggedIn()) {
            // Spreads the next attempt by a random number of seconds taken from
            // RandomUtil.nextInt(120).
            val delaySeconds = RandomUtil.nextInt(120)
            val tasksService = backgroundTasksService
            if (tasksService != null) {
                val executor = tasksService.executor
                // A shut-down executor is skipped, so the chain of scheduled runs ends there
                // rather than failing on submission.
                if (!executor.isShutdown) {
                    executor.schedule(callable, delaySeconds.toLong(), TimeUnit.SECONDS)
                }
            } else {
                // Without the background service no later run is scheduled and only this error is
                // logged.
                Logger.error("AndroidIrisInterface", "Missing backgroundTaskService")
            }
        }
    }

    @JvmStatic
    @Synchronized
    fun onUserSessionRemoved() {
        // Reached on logout through the user service delegate; services receive the call in the
        // order they were added to services.
        for (service in services) {
            if (service is UserSessionRemovedListener) {
                service.onUserSessionRemoved()
            }
        }
    }

    @JvmStatic
    fun buildHeaders(): HashMap<String, String> {
        // Builds a new map on each call. Values go in only when StringUtils.isEmpty is false, so
        // null or "" is omitted but a value made of spaces is sent. deviceInfoProvider and
        // irisPlatform must be set, or the !! dereferences throw.
        val headers = HashMap<String, String>(5)
        putIfNotBlank("IRIS-DEVICE-TYPE", deviceInfoProvider!!.getDeviceType(), headers)
        putIfNotBlank("IRIS-HW-DEVICE-ID", hardwareId, headers)
        putIfNotBlank("IRIS-DEVICE-CLASS", deviceClass, headers)
        // Whitespace in the app version and name becomes underscores, so "4.2 rc 1" is sent as
        // "4.2_rc_1"; a null value becomes "" and the header is left out.
        putIfNotBlank("IRIS-APP-VERSION", (irisPlatform!!.features.appVersion ?: "").replace("\\s".toRegex(), "_"), headers)
        putIfNotBlank("IRIS-APP-NAME", (irisPlatform!!.features.appName ?: "").replace("\\s".toRegex(), "_"), headers)
        putIfNotBlank("IRIS-MODULES-VERSION", null, headers)

        // The profile header reflects the active profile at the time of the call; with no profile
        // service yet, or an active profile whose id is null or empty, IRIS-PROFILE-ID is absent.
        val currentProfile = if (profileService == null) null else (profileService as ProfileRepository).getActiveProfile()
        val currentProfileId = currentProfile?.id
        if (StringUtils.isNotEmpty(currentProfileId)) {
            headers["IRIS-PROFILE-ID"] = currentProfileId!!
        }

        return headers
    }

    /**
     * Set messaging service configuration
     *
     * @param ipAddress network broker address
     * @param port      network broker port
     * @param path      network broker path
     */
    @JvmStatic
    fun configureMessaging(ipAddress: String?, port: String?, path: String?) {
        IrisLogger.debug("AndroidIrisInterface", "configureMessagingService")

        // Only queues a MessagingConfigTask on the background service, and the arguments are used
        // by that task, not here; it throws if backgroundTasksService is not created yet. The user
        // delegate calls it with only the third argument, passing the session token.
        backgroundTasksService!!.execute(MessagingConfigTask(0, ipAddress, port, path))
    }

    @JvmStatic
    fun createDeepLinkApiClient(interceptors: ArrayList<Interceptor>): DeepLinkApiClient {
        // Each call builds a fresh factory over the given interceptor list, so initialize passes
        // the same list it gave the other clients.
        val serviceFactory = RetrofitServiceFactory(DeepLinkRetrofitService::class.java, interceptors, irisPlatform)
        return DeepLinkApiClient(serviceFactory)
    }

    @JvmStatic
    fun nonExcludedServices(): ArrayList<Service> {
        // Returns a new list in insertion order, so changing it leaves services untouched.
        val result = ArrayList<Service>()
        for (service in services) {
            if (!excludedServices.contains(service)) {
                result.add(service)
            }
        }
        return result
    }

    @JvmStatic
    fun bootstrapUrl(): String {
        // Returns "" outside device register mode, or when the bootstrap configuration or its url
        // is null; in device register mode bootstrapService must exist, or the !! throws.
        var bootstrapUrl = ""
        if (deviceRegisterMode) {
            val config = bootstrapService!!.bootstrapConfig
            val url = config?.url
            if (url != null) {
                bootstrapUrl = url
            }
        }
        return bootstrapUrl
    }

    @JvmStatic
    fun channelService(): ChannelService? {
        // These accessors separate a disabled feature, which throws IllegalStateException, from an
        // enabled feature whose service is not built yet, which returns null.
        if (irisPlatform!!.features.channelsEnabled) {
            return channelService
        } else {
            throw IllegalStateException("deactivated service")
        }
    }

    @JvmStatic
    fun contentService(): ContentService? {
        if (irisPlatform!!.features.contentEnabled) {
            return contentService
        } else {
            throw IllegalStateException("deactivated service")
        }
    }

    @JvmStatic
    fun genreService(): GenreService? {
        if (irisPlatform!!.features.genresEnabled) {
            return genreService
        } else {
            throw IllegalStateException("deactivated service")
        }
    }

    @JvmStatic
    fun playableService(): PlayableService? {
        if (irisPlatform!!.features.playablesEnabled) {
            return playableService
        } else {
            throw IllegalStateException("deactivated service")
        }
    }

    @JvmStatic
    fun subscriptionsService(): SubscriptionsService? {
        if (irisPlatform!!.features.subscriptionsEnabled) {
            return subscriptionsService
        } else {
            throw IllegalStateException("deactivated service")
        }
    }

    @JvmStatic
    @Synchronized
    fun notifyProfileChanged() {
        // Reads the active profile once and hands that same object to every
        // UserSessionBasedService, so all of them receive one profile even if it changes during
        // the loop.
        val profile = (profileService as ProfileRepository).getActiveProfile()
        for (service in services) {
            if (service is UserSessionBasedService) {
                service.onProfileChanged(profile)
            }
        }
    }

    /**
     * Notifies the user session based services that the user was updated.
     *
     * @param user updated user.
     */
    @JvmStatic
    fun onUserUpdated(user: User?) {
        // When an expected host is configured and the current baseUrl is null or does not contain
        // it as text, the configured base URL is pushed again to every RetrofitService before the
        // services are told; with no expected host, URLs are left alone.
        val connectionSettings = irisPlatform!!.connectionSettings
        if (!PlatformConnectionSettings.getExpectedHost().isNullOrEmpty()) {
            val currentUrl = connectionSettings.baseUrl
            val expectedHost = PlatformConnectionSettings.getExpectedHost()
            if (!(currentUrl != null && expectedHost != null && currentUrl.contains(expectedHost))) {
                setBaseUrl(connectionSettings.getBaseUrl())
            }
        }

        Logger.info("AndroidIrisInterface", "user updated: $user")
        // An update also reaches each UserSessionBasedService as onUserLoggedIn, in insertion
        // order, the same call used for a fresh login.
        for (service in services) {
            if (service is UserSessionBasedService) {
                service.onUserLoggedIn(user)
            }
        }
    }

    @JvmStatic
    fun setBaseUrl(url: String?) {
        for (service in services) {
            if (service is RetrofitService) {
                service.setBaseUrl(url)
            }
        }
    }

    /**
     * The header is stored only when StringUtils.isEmpty returns false for the value.
     */
    @JvmStatic
    fun putIfNotBlank(key: String, value: String?, headers: HashMap<String, String>) {
        // With "" or null the map is unchanged; with " " the key is added holding a single space,
        // since isEmpty does not trim, and an existing key is overwritten.
        if (StringUtils.isEmpty(value).not()) {
            headers[key] = value!!
        }
    }

    @JvmStatic
    fun registerVersionInfoObservers() {
        // For each service that exposes an observer, the version info service registers that
        // observer's subscribed keys and the observer gets the version info service as its
        // updater. initialize calls this after all those services are in the list; one added later
        // is registered only if this runs again.
        for (service in services) {
            if (service.getVersionInfoObserver() != null) {
                val observer = service.getVersionInfoObserver()
                val infoService = versionInfoService!!
                Objects.toString(infoService.getSubscribedKeysOf(observer))
                infoService.updateSet(infoService.getSubscribedKeysOf(observer), observer)
                observer!!.setUpdater(versionInfoService)
            }
        }
        if (deviceRegisterMode) {
            // In device register mode a fresh observer is created on every call and goes through
            // the same registration as the service observers.
            val observer = ExternalVersionInfoDataSourceObserver()
            externalVersionInfoObserver = observer
            val infoService = versionInfoService!!
            Objects.toString(infoService.getSubscribedKeysOf(observer))
            infoService.updateSet(infoService.getSubscribedKeysOf(observer), observer)
            externalVersionInfoObserver!!.setUpdater(versionInfoService)
        }
    }

    @JvmStatic
    fun initialize(userProvidedInterceptors: ArrayList<Interceptor>) {
        // The cleaner runs on the app's cache folder before any of the cache folders below are
        // created.
        val cacheDirectory = application!!.cacheDir
        val cleaner = DiskCacheCleaner(cacheDirectory)
        cleaner.clean()
        // This check comes after the cache cleaning but before any service is created, so a
        // missing provider leaves services empty of anything from this call.
        if (parentalRatingListProvider == null) {
            throw IllegalStateException("ParentalRatingListProvider must be initialized")
        }
        // Copying the caller's list keeps the added interceptors out of the list the caller passed
        // in.
        val baseInterceptors: ArrayList<Interceptor> = ArrayList(userProvidedInterceptors)
        // Index 0 puts the request mapper ahead of every caller interceptor, and the headers
        // interceptor is appended last, so the order is mapper, caller's, restrictive mode if any,
        // headers.
        baseInterceptors.add(0, requestMapperInterceptor)
        // Restrictive mode interceptor goes before the headers interceptor
        if (deviceRegisterMode) baseInterceptors.add(RestrictiveModeInterceptor(ModeProvider(0)))
        baseInterceptors.add(addHeadersInterceptor)

        // A background service set by the caller is kept and is not added to services here; only
        // one created here is added.
        if (backgroundTasksService == null) {
            val tasksService = BackgroundTasksService(uiPublisher!!)
            backgroundTasksService = tasksService
            services.add(tasksService)
        }
        // These static settings of RetrofitServiceFactory are set before any factory in this
        // method is created.
        RetrofitServiceFactory.executor = backgroundTasksService
        RetrofitServiceFactory.disconnectionTimeoutListener = ConfigurationSupplier(1)
        RetrofitServiceFactory.sourceIpListener = ConfigurationSupplier(0)
        // The refresh interceptor is one shared instance, so its clock and callbacks apply to
        // every client; the callbacks read userService at call time, which is why they work
        // although the user service is created further down.
        val refreshInterceptor = RetrofitServiceFactory.refreshSessionInterceptor
        refreshInterceptor.clock = clock!!
        refreshInterceptor.callbacks = object : RefreshUserSessionInterceptor.Callbacks {
            override fun getSessionToken(): String? {
                return userService?.currentUser?.sessionToken
            }

            // Saves and announces a new token only when it differs from the stored one, so an
            // unchanged token causes no delegate call and no write; the user is saved under the
            // key "user".
            override fun onSessionTokenChanged(sessionToken: String?) {
                val service = userService
                if (service != null) {
                    val userInfo = service.currentUser
                    if (userInfo?.sessionToken != sessionToken) {
                        val currentUser = service.currentUser
                        if (currentUser != null) {
                            currentUser.sessionToken = sessionToken
                            service.delegate.onUserUpdated(currentUser)
                            service.serializer.save(currentUser, "user")
                        }
                    }
                }
            }

            // Logs in again with the stored username and the password read from secureStorage
            // under "pass", returning true on success. On failure it attempts a logout and returns
            // false; the IrisInterfaceException thrown inside is caught by the outer block, so
            // this method does not throw.
            override fun refreshSession(): Boolean {
                val service = userService ?: return false
                try {
                    try {
                        val password = secureStorage.read("pass")
                        service.login(service.username, password, true)
                        return true
                    } catch (exception: Throwable) {
                        try {
                            service.logout()
                        } catch (ignored: Throwable) {
                            exception.printStackTrace()
                        }
                        throw IrisInterfaceException(exception.message, exception)
                    }
                } catch (ignored: Throwable) {
                    return false
                }
            }

            // Does nothing while userService has not been created.
            override fun onSessionExpired() {
                userService?.let {
                    it.logout()
                }
            }
        }

        // Both storages live in one cache folder under filesDir: language-neutral data in
        // "unlocalized", language-dependent data in a folder named by the ISO3 code, for example
        // "eng". Storages supplied by the caller are kept and not added to services.
        if (dataStorage == null) {
            val cacheRoot = File(application!!.filesDir, "tv.mirada.iris.cache")
            val unlocalizedCache = File(cacheRoot, "unlocalized")
            unlocalizedCache.mkdirs()
            dataStorage = DataStorageService(unlocalizedCache, "DataStorageService")
            services.add(dataStorage!!)
        }
        if (localizedDataStorage == null) {
            val cacheRoot = File(application!!.filesDir, "tv.mirada.iris.cache")
            val localizedCache = File(cacheRoot, languageProvider.getIso3Code())
            localizedCache.mkdirs()
            localizedDataStorage = DataStorageService(localizedCache, "LocalizedDataStorageService")
            services.add(localizedDataStorage!!)
        }

        // Dynamic configuration and unified polling(and accessory services):
        val configurationSerializer = ConfigurationDataSerializer(dataStorage!!)
        val apiClient = DynamicConfigurationApiClient(
            RetrofitServiceFactory(DynamicConfigurationRetrofitService::class.java, baseInterceptors, irisPlatform),
            ValueProvider(0)
        )
        // The service takes the background executor, so backgroundTasksService must exist by now,
        // which the block above makes sure of.
        dynamicConfigurationService = DynamicConfigurationService(
            baseUrl, configurationSerializer, apiClient, backgroundTasksService!!.executor, irisConfiguration!!
        )
        dynamicConfigurationService!!.addListener(ServiceInitializer(5))
        // The configuration stored in an earlier run, before the services below read it.
        dynamicConfigurationService!!.restoreConfiguration()

        // Only in device register mode and with no bootstrap service supplied: the configured base
        // URL is kept for the bootstrap client, then primaryUrl and baseUrl in the connection
        // settings are blanked, so only the bootstrap client gets the kept URL here.
        if (bootstrapService == null && deviceRegisterMode) {
            val bootstrapBaseUrl = irisPlatform!!.connectionSettings.getBaseUrl()
            val connectionSettings = irisPlatform!!.connectionSettings
            connectionSettings.primaryUrl = ""
            connectionSettings.baseUrl = ""
            val secureSettings = BootstrapStorageSecureSettingImpl(application!!)
            val executor = backgroundTasksService!!.executor
            val bootstrapApiClient = BootstrapApiClient(
                BootstrapRetrofitServiceFactory(baseInterceptors, httpLogger).apply {
                    baseUrl = bootstrapBaseUrl
                }
            )
            val bootstrapDataSourceImpl = BootstrapDatasourceImpl(bootstrapApiClient, secureSettings)
            bootstrapService = BootstrapService(executor, bootstrapDataSourceImpl)
            bootstrapService!!.addListener(ServiceInitializer(4))
            services.add(bootstrapService!!)
        }

        // Declared before the branch so the elements and playable services share one provider,
        // real or stub.
        val segmentationProvider: SegmentationProvider

        if (segmentationEnabled) {
            val segmentationService = SegmentationService(
                SegmentationApiClient(
                    RetrofitServiceFactory(
                        SegmentationRetrofitService::class.java,
                        baseInterceptors,
                        irisPlatform
                    ),
                    baseUrl
                ),
                SegmentationDataSerializer(dataStorage!!), backgroundTasksService!!
            )
            segmentationProvider = segmentationService
            services.add(segmentationService)
        } else {
            segmentationProvider = StubSegmentationProvider()
        }
        // A missing provider makes initialize throw here, when the services added above are
        // already in services.
        if (elementsDefaultHomeProvider == null) {
            throw IllegalStateException("ElementsDefaultHomeProvider must be initialized")
        }

        val elementsDataSource: ElementsService.ElementsDataSource
        if (elementsApiEnabled) {
            // Elements network operations
            val serviceFactory = RetrofitServiceFactory(
                ElementsRetrofitService::class.java,
                baseInterceptors,
                irisPlatform
            )
            // Elements responses are cached in cacheDir/elements, up to 10485760 bytes, which is
            // 10 MiB.
            serviceFactory.cacheEnabled = true
            val cacheFile = File(application!!.cacheDir, "elements")
            cacheFile.mkdirs()
            serviceFactory.cacheDir = cacheFile
            serviceFactory.cacheSize = 10485760
            // The file downloader gets its own client builder derived from the shared base client,
            // with an OkHttp Cache on the same folder and of the same size.
            val elementsClientBuilder =
                RetrofitServiceFactory.baseClient.newBuilder().cache(Cache(cacheFile, serviceFactory.cacheSize.toLong()))

            // UserPartitionProvider looks userService up at each call, so passing it now, before
            // the user service exists, still yields the partition later.
            elementsDataSource =
                ElementsApiClient(
                    serviceFactory,
                    baseUrl,
                    irisPlatform!!.connectionSettings,
                    clock,
                    countryCode,
                    ModeProvider(1),
                    languageProvider,
                    UserPartitionProvider(),
                    httpLogger,
                    FileDownloaderImpl(elementsClientBuilder)
                )

        } else {
            elementsDataSource = FakeElementsApiClient()
        }
        // The first backoff calculator gets Int.MAX_VALUE and a single delay of ten minutes in
        // milliseconds, 600000; the refresh calculator is keyed on hardwareId.
        elementsService = ElementsService(
            elementsDataSource,
            clock!!,
            elementsDefaultHomeProvider!!,
            localizedDataStorage!!,
            backgroundTasksService!!,
            ElementsPageSerializer(localizedDataStorage!!),
            ElementsMenuComponentDataSerializer(localizedDataStorage!!),
            segmentationProvider,
            BackoffPolicyDelayCalculatorImpl(Int.MAX_VALUE, longArrayOf(TimeUnit.MINUTES.toMillis(10L))),
            ElementsRefreshCalculatorImpl(hardwareId)
        )
        services.add(elementsService!!)

        // Unified polling initialisation
        unifiedPollingService = UnifiedPollingService(
            UnifiedPollingApiClient(
                RetrofitServiceFactory(
                    UnifiedPollingRetrofitService::class.java,
                    baseInterceptors,
                    irisPlatform
                ),
                baseUrl
            ),
            ModuleMapSerializer(dataStorage!!),
            backgroundTasksService!!,
            dynamicConfigurationService!!,
            applicationStatusHandler,
            clock,
            deviceRegisterMode
        )
        // Unified polling reads the dynamic configuration service and the application status
        // handler, and it is built before the loop at the end of initialize that subscribes every
        // DataSourceObserver to it.
        unifiedPollingService!!.addListener(ServiceInitializer(0))
        services.add(unifiedPollingService!!)

        // version info initialisation
        val versionInfoSerializer = ModuleMapSerializer(dataStorage!!)
        val versionInfoApiClient = VersionInfoApiClient(
            RetrofitServiceFactory(
                VersionInfoRetrofitService::class.java,
                baseInterceptors,
                irisPlatform
            )
        )
        // Shares the application status handler and dynamic configuration with unified polling,
        // and has its own ModuleMapSerializer on the same unlocalized storage.
        versionInfoService = VersionInfoService(
            versionInfoSerializer,
            backgroundTasksService, dynamicConfigurationService, versionInfoApiClient, applicationStatusHandler, clock, deviceRegisterMode
        )
        services.add(versionInfoService!!)

        // Register user service
        val userApiClient = UserApiClient(
            RetrofitServiceFactory(
                UserRetrofitService::class.java,
                baseInterceptors,
                irisPlatform
            ), irisPlatform!!.connectionSettings
        )
        // Device register mode takes precedence over sessionOAuthEnabled; with neither set, the
        // user API client acts as its own login requester.
        if (deviceRegisterMode) {
            userApiClient.loginRequester = LoginWithDeviceRegister(
                RetrofitServiceFactory(
                    DeviceRetrofitService::class.java,
                    baseInterceptors,
                    irisPlatform
                ), hardwareId
            )
        } else if (sessionOAuthEnabled) {
            userApiClient.loginRequester = LoginWithOAuth2(
                RetrofitServiceFactory(
                    SessionRetrofitService::class.java,
                    baseInterceptors,
                    irisPlatform
                )
            )
        } else {
            userApiClient.loginRequester = userApiClient
        }
        // The delegate walks services at call time, so services added later in initialize are
        // reached as well.
        val userServiceHandler = object : UserService.Delegate {
            // Forwards a fresh login to each UserSessionBasedService in insertion order.
            override fun onUserLogin(user: User) {
                // User logged in
                for (service in services) {
                    if (service is UserSessionBasedService) {
                        service.onUserLoggedIn(user)
                    }
                }
            }

            override fun onUserLogout() {
                AndroidIrisInterface.onUserSessionRemoved()
            }

            // The user is forwarded to every service only when StringUtils.isEmpty is false for the
            // name, the stored "pass" value and the session token. configureMessaging runs outside
            // the lock on every update, whatever that check decided.
            override fun onUserUpdated(user: User) {
                synchronized(AndroidIrisInterface::class.java) {
                    val credentials = arrayOf<CharSequence?>(user.name, secureStorage.read("pass"), user.sessionToken)
                    var anyBlank = false
                    if (ArrayUtils.getLength(credentials) != 0) {
                        for (credential in credentials) {
                            if (StringUtils.isEmpty(credential)) {
                                anyBlank = true
                                break
                            }
                        }
                    }
                    if (!anyBlank) {
                        AndroidIrisInterface.onUserUpdated(user)
                    }
                }
                configureMessaging(null, null, user.sessionToken)
            }

            // On restore, a user whose name, stored password and token are all non-empty triggers
            // a PurchaseRefreshTask; with no restored user in device register mode, ServiceTask(1)
            // is queued instead, and otherwise nothing is queued. configureMessaging then runs
            // outside the lock with the token or null.
            override fun onUserRestored(user: User?) {
                synchronized(AndroidIrisInterface::class.java) {
                    if (user != null) {
                        val credentials = arrayOf<CharSequence?>(user.name, secureStorage.read("pass"), user.sessionToken)
                        var anyBlank = false
                        if (ArrayUtils.getLength(credentials) != 0) {
                            for (credential in credentials) {
                                if (StringUtils.isEmpty(credential)) {
                                    anyBlank = true
                                    break
                                }
                            }
                        }
                        if (!anyBlank) {
                            backgroundTasksService!!.execute(PurchaseRefreshTask(user, 1))
                        }
                    } else if (deviceRegisterMode) {
                        backgroundTasksService!!.execute(ServiceTask(1))
                    }
                }
                configureMessaging(null, null, user?.sessionToken)
            }
        }
        val userSerializer = UserSerializer(dataStorage!!)
        // The user service is given the delegate above, the device register flag and
        // Dispatchers.IO.
        userService = UserService(
            userSerializer,
            backgroundTasksService!!, userApiClient, preferencesManager!!, deviceRegisterMode, userServiceHandler,
            Dispatchers.IO
        )
        services.add(userService!!)
        val sessionClient = SessionApiClient(
            RetrofitServiceFactory(
                SessionRetrofitService::class.java,
                baseInterceptors,
                irisPlatform
            )
        )
        // The session service is kept only in services and has no field of its own.
        val sessionService = SessionService(sessionClient)
        // Add session service
        services.add(sessionService)

        // Add dynamic configuration service
        services.add(dynamicConfigurationService!!)

        // The feature flag picks the real or stub data source; either way an ErrorMessagesService
        // is registered, storing its data in the localized storage.
        val errorMessagesDataSource: ErrorMessagesService.ErrorMessagesDataSource = if (irisPlatform!!.features.errorMessagesEnabled) {
            ErrorMessagesApiClient(languageProvider, RetrofitServiceFactory(MessagesListRetrofitService::class.java, baseInterceptors, irisPlatform))
        } else {
            ErrorMessagesStubApiClient()
        }
        errorMessagesService = ErrorMessagesService(localizedDataStorage!!, errorMessagesDataSource)
        services.add(errorMessagesService!!)

        val externalAppsClient = ExternalAppsApiClient(RetrofitServiceFactory(
            ExternalAppsRetrofitService::class.java, baseInterceptors, irisPlatform))
        val externalAppsSerializer = ExternalAppsSerializerImpl(dataStorage!!)
        // Built before the profile service, which takes externalAppsService as a constructor
        // argument.
        val externalAppsTemp = ExternalAppsService(externalAppsClient, externalAppsSerializer)
        services.add(externalAppsTemp)
        externalAppsService = externalAppsTemp

        // profileService becomes a ProfileService or a ProfileServiceStub; buildHeaders,
        // notifyProfileChanged and the ParentalControlImpl construction cast it to
        // ProfileRepository.
        if (profilesEnabled) {
            val profileApiClient = ProfileApiClient(
                RetrofitServiceFactory(
                    ProfileRetrofitService::class.java,
                    baseInterceptors,
                    irisPlatform
                ),
                languageProvider, ValueProvider(1)
            )
            val serializer = ProfilesSerializerImpl(dataStorage!!)

            val userPreferencesProvider = object : ProfileService.UserPreferencesProvider {
                // The language preferences come from the current user's attributes "audLanPref"
                // and "subLangPref"; a blank value gives null, so no preference is reported, and a
                // null userService makes these calls throw.
                override fun getAudioLanguage(): String? {
                    val user = userService!!.currentUser
                    var language: String? = null
                    if (user != null) {
                        val preference = user.getAttributes().optString("audLanPref")
                        if (!preference.isBlank()) {
                            language = preference
                        }
                    }
                    return language
                }

                override fun getSubtitleLanguage(): String? {
                    val user = userService!!.currentUser
                    var language: String? = null
                    if (user != null) {
                        val preference = user.getAttributes().optString("subLangPref")
                        if (!preference.isBlank()) {
                            language = preference
                        }
                    }
                    return language
                }
            }
            val profilesDatabase = ProfilesDatabase(irisDatabase)
            val profileService = ProfileService(
                profileSwitch, profileApiClient, serializer, userPreferencesProvider, profilesDatabase, externalAppsService
            )

            profileService.addListener(ServiceInitializer(1))

            services.add(profileService)
            this.profileService = profileService
        } else {
            val profileService = ProfileServiceStub()
            profileService.addListener(ServiceInitializer(2))
            services.add(profileService)
            this.profileService = profileService
        }

        // Register devices service
        if (irisPlatform!!.features.devicesEnabled) {
            // The device service gets the platform, both storages, the background service and the
            // user service.
            val deviceServiceFactory = RetrofitServiceFactory(DeviceRetrofitService::class.java, baseInterceptors, irisPlatform)
            val platform = irisPlatform!!
            val deviceService = DeviceService(
                platform, dataStorage!!, backgroundTasksService!!, userService!!,
                DeviceApiClient(deviceServiceFactory, platform.connectionSettings)
            )
            deviceRepository = deviceService
            deviceService.setLocalizedDataStorage(localizedDataStorage!!)
            (deviceRepository as DeviceRepository).addServiceListener(object : ServiceListener {
                // The first notification delivers the initial provisioning data, later ones update it
                var firstDevicesNotification = true

                override fun onNotification(notification: ServiceNotification) {
                    // Only notifications of type 600 are handled; on each, the hardware id is read
                    // again from the repository and given to every ProvisioningDataReceiver in
                    // services, and a null id reaches no receiver.
                    if (notification.type == 600) {
                        if (firstDevicesNotification) {
                            firstDevicesNotification = false
                            val provisioningData = (deviceRepository as DeviceRepository).getHardwareId()
                            for (service in services) {
                                if (service is ProvisioningDataReceiver) {
                                    provisioningData?.let { service.onDataReceived(it) }
                                }
                            }
                        } else {
                            val provisioningData = (deviceRepository as DeviceRepository).getHardwareId()
                            for (service in services) {
                                if (service is ProvisioningDataReceiver) {
                                    provisioningData?.let { service.onDataReceived(it) }
                                }
                            }
                        }
                    }
                }
            })
        } else {
            // The stub is added to services as well, so later casts to DeviceRepository see one of
            // the two types.
            deviceRepository = DeviceServiceStub()
        }

        services.add(deviceRepository!!)

        // Register channels service
        if (irisPlatform!!.features.channelsEnabled) {
            // The wiring below happens only for an SdpDependantChannelDataSource;
            // channelDataSource must still be non-null, or the ChannelService construction throws.
            val sdpDataSource = channelDataSource
            if (sdpDataSource is SdpDependantChannelDataSource) {
                sdpDataSource.setApiClient(
                    ChannelsApiClient(
                        RetrofitServiceFactory(ChannelsRetrofitService::class.java, baseInterceptors, irisPlatform),
                        irisPlatform!!.connectionSettings,
                        languageProvider,
                        GetMoreSuitablePlayableUseCaseImpl(),
                        UserPartitionProvider()
                    )
                )
                sdpDataSource.setOperatorSerializer(ChannelListOperatorSerializer(localizedDataStorage!!))
                sdpDataSource.setGlobalSerializer(
                    GlobalChannelListSerializer(
                        localizedDataStorage!!,
                        PlayableSerializer()
                    )
                )
                sdpDataSource.setOliSerializer(OliDataSerializer(localizedDataStorage!!))
            }
            val channelsConfig = if (!deviceRegisterMode) ConfigurationSupplier(7) else ConfigurationSupplier(6)
            channelService = ChannelService(
                channelsConfig,
                channelDataSource!!,
                backgroundTasksService!!,
                irisPlatform!!.features.parentalControlEnabled
            )
            services.add(channelService!!)

            val personalListsClient = PersonalListsApiClient(
                RetrofitServiceFactory(PersonalListsRetrofitService::class.java, baseInterceptors, irisPlatform),
                languageProvider,
                profilesEnabled
            )
            val plainSerializer = ChannelListSerializer(dataStorage!!)
            // Outside device register mode both arguments of the dispatcher are the same plain
            // serializer; in that mode the secure one is ChannelListSecureSerializer.
            val secureSerializer: Serializer<ChannelList> = if (deviceRegisterMode) ChannelListSecureSerializer() else plainSerializer
            val channelListSerializer = ChannelListSerializerDispatcher(plainSerializer, secureSerializer)
            personalChannels = PersonalChannelListsService(personalListsClient, channelListSerializer, ConfigurationSupplier(8))
            channelService!!.addListener(ServiceInitializer(3))
            // One PersonalChannelListsService object is shared by personalChannels and the two
            // other list fields.
            val personalLists = personalChannels
            personalChannelListsMain = personalLists
            personalChannelListsAlias = personalLists
            services.add(personalLists!!)

            // networkMonitor must be set when channels are enabled, since it is dereferenced here.
            networkMonitor!!.addListener(ChannelListener())

            // The default rating is passed as its enum ordinal, for example 0 for the first
            // declared rating.
            val defaultRating = parentalRatingListProvider!!.parentalRatingList.defaultRating.ordinal
            val ratingValueProvider = ValueProvider(2)
            // The map is created empty and filled after ParentalControlImpl is constructed with
            // it, since each strategy takes the impl as an argument.
            val allProfilesStrategies: MutableMap<Profile.Type, ProfileValidationStrategy> = EnumMap<Profile.Type, ProfileValidationStrategy>(Profile.Type::class.java)
            val parentalControlImpl = ParentalControlImpl(
                irisPlatform!!.features.parentalControlEnabled, allProfilesStrategies,
                profileService as ProfileRepository, ratingValueProvider, defaultRating
            )
            allProfilesStrategies[Profile.Type.ADULT] = AdultStrategy(parentalControlImpl)
            allProfilesStrategies[Profile.Type.MINOR] = MinorStrategy(parentalControlImpl, personalChannels, deviceRegisterMode)
            allProfilesStrategies[Profile.Type.HOSPITALITY] = HospitalityStrategy(parentalControlImpl, personalChannels)
            // LEGACY profiles use the same strategy class as HOSPITALITY, each with its own
            // instance.
            allProfilesStrategies[Profile.Type.LEGACY] = HospitalityStrategy(parentalControlImpl, personalChannels)
            // Only this branch replaces parentalControl, so without channels it stays the stub.
            parentalControl = parentalControlImpl
        }

        // This service is built whatever the feature flags say, and its token notifier gets the
        // service itself as a listener.
        val netflixClient = NetflixApiClient(Applicant(application))
        netflixService = NetflixService(StringSerializer(localizedDataStorage!!), netflixClient)
        netflixService!!.tokenNotifier.register(netflixService)
        services.add(netflixService!!)

        if (irisPlatform!!.features.genresEnabled) {
            val genreSerializer = GenreListSerializer(localizedDataStorage!!)
            val categorySerializer = CategoryListSerializer(localizedDataStorage!!)

            val genreClient = GenreApiClient(
                RetrofitServiceFactory(GenreRetrofitService::class.java, baseInterceptors, irisPlatform),
                irisPlatform!!.connectionSettings, languageProvider
            )
            val categoryClient = CategoryApiClient(
                languageProvider,
                RetrofitServiceFactory(CategoryRetrofitService::class.java, baseInterceptors, irisPlatform)
            )

            genreService = GenreService(
                genreSerializer,
                categorySerializer,
                genreClient,
                categoryClient
            )
            services.add(genreService!!)
        }

        if (irisPlatform!!.features.contentEnabled) {
            val contentServiceFactory =
                RetrofitServiceFactory(ContentsRetrofitService::class.java, baseInterceptors, irisPlatform)
            // Adds an application interceptor built with ModeProvider(2) to the content client
            // only.
            contentServiceFactory.appInterceptors.add(TvInfoIncludeAdultInterceptor(ModeProvider(2)))
            // Content responses are cached in cacheDir/content, up to 2097152 bytes, which is 2
            // MiB.
            contentServiceFactory.cacheEnabled = true
            val cacheFile = File(application!!.cacheDir, "content")
            cacheFile.mkdirs()
            contentServiceFactory.cacheDir = cacheFile
            contentServiceFactory.cacheSize = 2097152
            // As an OkHttp network interceptor it sits between the cache and the network, so
            // header changes it makes for "/content/getRating" affect what the cache keeps; maxAge
            // 30 and overwrite false are its settings.
            val cacheHeadersInterceptor = ModifyCacheResponseHeadersInterceptor()
            val cachedPaths = Collections.singletonList("/content/getRating")
            cacheHeadersInterceptor.maxAge = 30
            cacheHeadersInterceptor.overwrite = false
            cacheHeadersInterceptor.paths.addAll(cachedPaths)
            contentServiceFactory.networkInterceptors.add(cacheHeadersInterceptor)
            val contentApiClient = ContentApiClient(
                contentServiceFactory,
                irisPlatform!!.connectionSettings,
                languageProvider,
                UserPartitionProvider()
            )
            // channelService is still null here when channels are disabled.
            contentService = ContentService(contentApiClient, channelService)
            services.add(contentService!!)
        }

        if (irisPlatform!!.features.recordingsEnabled) {
            val recordingsClient = RecordingsApiClient(
                RetrofitServiceFactory(
                    RecordingsRetrofitService::class.java,
                    baseInterceptors,
                    irisPlatform
                )
            )
            // deviceRepository must implement DeviceRepository; the recording service gets the raw
            // background executor rather than the service.
            val recordingService = RecordingService(
                recordingsClient,
                RecordingSerializer(localizedDataStorage!!),
                userService!!, deviceRepository as DeviceRepository, backgroundTasksService!!.executor
            )
            services.add(recordingService)
            this.recordingService = recordingService
        } else {
            val noOpRecordingService = RecordingServiceStub()
            services.add(noOpRecordingService)
            this.recordingService = noOpRecordingService
        }

        // Promo channel responses are cached in cacheDir/promo-channels, up to 2 MiB.
        if (irisPlatform!!.features.virtualChannelsEnabled) {
            val promoChannelsClient = VirtualChannelsApiClient(
                RetrofitServiceFactory(VirtualChannelRetrofitService::class.java, baseInterceptors, irisPlatform).apply {
                    cacheEnabled = true
                    cacheDir = File(application!!.cacheDir, "promo-channels").also { it.mkdirs() }
                    cacheSize = 2097152
                },
                baseUrl,
                languageProvider,
                UserPartitionProvider(),
                irisPlatform!!.connectionSettings
            )

            virtualChannelsService = VirtualChannelsService(promoChannelsClient)
        } else {
            virtualChannelsService = VirtualChannelsServiceStub()
        }

        services.add(virtualChannelsService!!)

        // Register purchase service
        if (irisPlatform!!.features.purchasesEnabled) {
            // Purchases, bookmarks and wishlist register elementsService as a listener so their
            // changes reach the elements service; the stubs get no such listener.
            purchaseService = PurchaseService(
                backgroundTasksService!!,
                userService, dataStorage!!, deviceRepository as DeviceRepository,
                PurchasesApiClient(
                    RetrofitServiceFactory(
                        PurchasesRetrofitService::class.java,
                        baseInterceptors,
                        irisPlatform
                    ), irisPlatform!!.connectionSettings, languageProvider, ModeProvider(3)
                ), backgroundTasksService!!
            )
            (purchaseService as PurchaseService).addListener(elementsService!!)
        } else {
            purchaseService = PurchaseServiceStub()
        }
        services.add(purchaseService!!)

        // Register bookmarks service
        if (irisPlatform!!.features.bookmarksEnabled) {
            val client = BookmarkApiClient(
                RetrofitServiceFactory(BookmarkRetrofitService::class.java, baseInterceptors, irisPlatform),
                irisPlatform!!.connectionSettings,
                UserPartitionProvider()
            )
            bookmarkService = BookmarkService(client, userService, BookmarkListSerializer(dataStorage!!))

            (bookmarkService as BookmarkService).addListener(elementsService!!)
        } else {
            bookmarkService = BookmarkServiceStub()
        }
        services.add(bookmarkService!!)

        val compatibilitySource: CompatibilityRepository.CompatibilityDataSource = if (irisPlatform!!.features.compatibilityEnabled) {
            CompatibilityApiClient(
                compatibilityDeviceType!!,
                RetrofitServiceFactory(CompatibilityRetrofitService::class.java, baseInterceptors, irisPlatform)
            )
        } else {
            CompatibilityStubApiClient()
        }
        compatibilityService = CompatibilityService(
            compatibilitySource,
            compatibilityDeviceType!!,
            backgroundTasksService!!,
            irisPlatform!!.features.appName
        )
        // The compatibility check asks about this app version.
        irisPlatform!!.features.appVersion?.let { compatibilityService!!.lastKnownAppVersion = it }

        services.add(compatibilityService!!)

        // Register playable service
        if (irisPlatform!!.features.playablesEnabled) {
            // There is no stub here, so playableService stays null when playables are disabled and
            // playableService() then throws; it shares the segmentation provider used by elements.
            playableService = PlayableService(
                StreamLocatorsApiClient(RetrofitServiceFactory(StreamLocatorsRetrofitService::class.java, baseInterceptors, irisPlatform)),
                drmInfoHelper,
                segmentationProvider,
                CacheablePlayablesSerializer(dataStorage!!),
                CacheableLicensesSerializer(dataStorage!!),
                BackoffPolicyDelayCalculatorImpl(3, 2),
                backgroundTasksService!!
            )
            services.add(playableService!!)
        }

        if (irisPlatform!!.features.subscriptionsEnabled) {
            val subscriptionsFactory = RetrofitServiceFactory(SubscriptionsRetrofitService::class.java, baseInterceptors, irisPlatform)
            // channelService may be null when channels are disabled; an
            // SdpDependantChannelDataSource listens to subscription notifications through
            // ServiceCallback.
            subscriptionsService = SubscriptionsService(
                userService!!, backgroundTasksService!!, channelService, SubscriptionsActiveSerializer(dataStorage!!),
                deviceRepository as DeviceRepository,
                SubscriptionsApiClient(languageProvider, subscriptionsFactory)
            )
            val sdpDataSource = channelDataSource
            if (sdpDataSource is SdpDependantChannelDataSource) {
                subscriptionsService!!.addListener(ServiceCallback(sdpDataSource, 1))
            }
            services.add(subscriptionsService!!)
        }

        if (irisPlatform!!.features.vouchersEnabled) {
            val client = VoucherApiClient(
                languageProvider,
                RetrofitServiceFactory(VouchersRetrofitService::class.java, baseInterceptors, irisPlatform)
            )
            vouchersService = VouchersService(
                client,
                dataStorage!!,
                backgroundTasksService!!.executor
            )
            services.add(vouchersService!!)
        } else {
            vouchersService = VouchersServiceStub()
            services.add(vouchersService!!)
        }
        // hardwareId is dereferenced in both branches, so initialize throws when it is null even
        // with concurrency disabled.
        val concurrencySource: PlaybackConcurrencyService.ConcurrencyDataSource = if (irisPlatform!!.features.concurrencyEnabled)
            ConcurrencyApiClient(
                hardwareId!!, clock!!, languageProvider,
                RetrofitServiceFactory(PlaybackConcurrencyRetrofitService::class.java, baseInterceptors, irisPlatform)
            )
        else
            ConcurrencyStubApiClient(hardwareId!!)
        playbackConcurrencyService = PlaybackConcurrencyService(concurrencySource)
        services.add(playbackConcurrencyService!!)

        // Register operator invoice service
        val operatorInvoiceSource: OperatorInvoiceService.OperatorInvoiceDataSource = if (irisPlatform!!.features.operatorInvoiceEnabled) {
            OperatorInvoiceApiClient(
                RetrofitServiceFactory(
                    OperatorInvoiceRetrofitService::class.java,
                    baseInterceptors,
                    irisPlatform
                )
            )
        } else {
            OperatorInvoiceStubApiClient()
        }
        // The operator invoice and mosaic services are reachable only through services, with no
        // field of their own.
        services.add(OperatorInvoiceService(operatorInvoiceSource))

        val mosaicSource: MosaicService.MosaicDataSource = if (irisPlatform!!.features.mosaicsEnabled) {
            MosaicApiClient(languageProvider, RetrofitServiceFactory(MosaicRetrofitService::class.java, baseInterceptors, irisPlatform))
        } else {
            MosaicStubApiClient()
        }
        services.add(MosaicService(mosaicSource))
        // Messaging needs the unified polling service built above and exists only in device
        // register mode.
        if (deviceRegisterMode) {
            messagingService = MessagingService(
                CommandFactoryJson(),
                MessagingTopicsSerializer(dataStorage!!),
                backgroundTasksService!!, unifiedPollingService!!, networkMonitor
            )
            services.add(messagingService!!)
        }
        if (irisPlatform!!.features.epgEnabled) {
            val connectionSettings = irisPlatform!!.connectionSettings
            val eventProxy = EPGApiClient(
                RetrofitServiceFactory(
                    EPGRetrofitService::class.java,
                    baseInterceptors,
                    irisPlatform
                ).apply {
                    cacheEnabled = true
                    // The EPG cache is kept in filesDir rather than cacheDir, up to 20971520
                    // bytes, which is 20 MiB; the headers interceptor is set to Cache-Control
                    // "public, max-age=2592000", a max age of 2592000 seconds, which is 30 days.
                    cacheDir = File(application!!.filesDir, "epg.schedule.cache").also {
                        it.mkdirs()
                    }
                    cacheSize = 20971520
                    val headersInterceptor = ModifySuccessResponseHeadersInterceptor()
                    headersInterceptor.headers.put("Cache-Control", "public, max-age=2592000")
                    networkInterceptors.add(headersInterceptor)
                },
                connectionSettings.epgUrl,
                connectionSettings.epgDataUrl,
                languageProvider
            )
            val platform = irisPlatform!!
            eventService = EventService(
                eventProxy,
                LruCache(2000),
                backgroundTasksService!!,
                platform.connectionSettings.epgDataUrl,
                platform.cacheSettings.epgPastDays,
                platform.cacheSettings.epgFutureDays,
                languageProvider,
                ConfigurationSupplier(4),
                dynamicConfigurationService
            )
            services.add(eventService!!)
        }

        if (irisPlatform!!.features.downloadsEnabled) {
            val downloadClient = DownloadApiClient(
                RetrofitServiceFactory(DownloadRetrofitService::class.java, baseInterceptors, irisPlatform),
                FileDownloaderImpl(
                    RetrofitServiceFactory.baseClient.newBuilder()
                )
            )
            val downloadInfoListSerializer = DownloadInfoListSerializer(dataStorage!!)
            val service =
                DownloadAndPlayService(downloadClient, downloadInfoListSerializer, dataStorage!!, userService!!)
            // Either the real service or the stub fills downloadService, and both are added to
            // services.
            services.add(service)
            this.downloadService = service
        } else {
            val downloadAndPlayServiceStub = DownloadAndPlayServiceStub()
            services.add(downloadAndPlayServiceStub)
            this.downloadService = downloadAndPlayServiceStub
        }

        if (wishlistEnabled) {
            wishlistService = WishlistService(
                backgroundTasksService!!,
                WishlistApiClient(RetrofitServiceFactory(WishlistRetrofitService::class.java, baseInterceptors, irisPlatform), profilesEnabled),
                WishlistDataSerializer(dataStorage!!)
            )
            services.add(wishlistService!!)
            wishlistService!!.addListener(elementsService!!)
        }

        val notificationsApiClient = IrisNotificationsApiClient(
            languageProvider, RetrofitServiceFactory(
                IrisNotificationsRetrofitService::class.java,
                baseInterceptors,
                irisPlatform
            ), baseUrl, irisPlatform!!.connectionSettings, clock
        )
        val notificationsService = IrisNotificationsService(
            notificationsApiClient,
            asyncDataSource!!,
            IrisNotificationSerializer(dataStorage!!),
            languageProvider,
            backgroundTasksService!!,
            clock!!,
            BackoffPolicyDelayCalculatorImpl(),
            BackoffPolicyDelayCalculatorImpl(),
            dynamicConfigurationService!!
        )
        irisNotificationsService = notificationsService
        // pushed notifications and the push token go to the notifications service
        asyncDataSource!!.setNotificationsService(notificationsService)

        // Registered before the immediate check below, so a configuration change after this point
        // is not missed.
        dynamicConfigurationService!!.addListener(ServiceCallback(notificationsService, 0))
        // and starts with the configuration as it is now (whether push notifications are enabled),
        // when the configuration says
        if (dynamicConfigurationService!!.configurationMap[IrisDynamicConfigurationKey.PUSH_ENABLED] != null) {
            notificationsService.onServiceNotification(dynamicConfigurationService!!.name, NotificationTypes.DynamicConfiguration.type)
        }

        services.add(irisNotificationsService!!)
        val personalRecommendationsService =
            PersonalRecommendationsApiClient(RetrofitServiceFactory(PersonalRecommendationsRetrofitService::class.java, baseInterceptors, irisPlatform)).let {
                PersonalRecommendationService(it,
                    PersonalRecommendationDataSerializer(dataStorage!!))
            }
        this.personalRecommendationService = personalRecommendationsService
        services.add(personalRecommendationsService)

        // Runs once every service above is in the list: each DataSourceObserver has its subscribed
        // keys registered with unified polling and is given the polling service. Services added
        // after this loop, such as the deep link service, are not included.
        for (service in services) {
            if (service is DataSourceObserver) {
                val pollingService = unifiedPollingService!!
                Objects.toString(pollingService.getSubscribedKeysOf(service))
                pollingService.updateSet(pollingService.getSubscribedKeysOf(service), service)
                service.setPollingService(unifiedPollingService)
            }
        }
        registerVersionInfoObservers()

        if (irisPlatform!!.features.deepLinksEnabled) {
            val deepLinkClient = createDeepLinkApiClient(baseInterceptors)
            deepLinkService = DeepLinkService(deepLinkClient)
        } else {
            deepLinkService = DummyDeepLinkRepository()
        }

        services.add(deepLinkService!!)

        // Runs last so the base and secondary URLs reach every RetrofitService in services, the
        // deep link service included, and the Sonda request URL is set.
        updateBaseUrl(irisPlatform!!.connectionSettings.getBaseUrl(), irisPlatform!!.connectionSettings.getSecondaryUrl())
    }
}

/**
 * Resolves the partition on each call through the current AndroidIrisInterface.userService and
 * returns null until initialize has created it; a new instance is passed to each client that takes
 * one.
 */
private class UserPartitionProvider : PartitionProvider {
    override fun getPartitionName(): String? {
        val userService = AndroidIrisInterface.userService
        return if (userService == null) null else userService.getPartitionName()
    }
}
