package tv.mirada.iris.android.televisa.application

import android.app.Application
import androidx.room.Room
import java.io.ByteArrayOutputStream
import java.util.Properties
import java.util.UUID
import tv.iris.logger.Logger
import tv.iris.logger.LogsCache
import tv.iris.logger.dataaccess.CacheLogDataAccess
import tv.iris.logger.dataaccess.SondaRequestDataAccess
import tv.iris.logger.db.LoggerDatabase
import okhttp3.OkHttpClient
import tv.mirada.iris.android.SystemNotificationsBuilder
import tv.mirada.iris.android.UIPublisherImpl
import tv.mirada.iris.android.androidinterface.comms.FileDownloaderImpl
import tv.mirada.iris.android.androidinterface.util.BackoffPolicyDelayCalculatorImpl
import tv.mirada.iris.uiframework.firebase.FirebasePushNotificationsInitializer
import tv.mirada.iris.android.androidinterface.model.IrisDynamicConfigurationKey
import tv.mirada.iris.android.androidinterface.model.MetrixConfiguration
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.BackgroundTasksService
import tv.mirada.iris.android.androidinterface.service.CompatibilityRepository
import tv.mirada.iris.android.androidinterface.service.DeviceRepository
import tv.mirada.iris.android.androidinterface.service.DeviceService
import tv.mirada.iris.android.androidinterface.service.MetrixService
import tv.mirada.iris.android.androidinterface.service.RegionProvider
import tv.mirada.iris.android.androidinterface.service.SdpChannelDataSource
import tv.mirada.iris.android.androidinterface.service.ServiceListener
import tv.mirada.iris.android.androidinterface.service.StringSerializer
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.player.PlayerManager
import tv.mirada.iris.android.player.PlayerResourceAllocator
import tv.mirada.iris.android.player.assemblers.DefaultMediaConnectorAllocator
import tv.mirada.iris.android.player.assemblers.DefaultPlayerAssembler
import tv.mirada.iris.android.player.downloads.IrisDownloadManager
import tv.mirada.iris.android.shared.brireria.wrapper.MetrixServiceWrapper
import tv.mirada.iris.android.televisa.application.view.ApplicationActivity
import tv.mirada.iris.android.utilities.resourcemanager.ResourceManager
import tv.mirada.iris.assembler.ApplicationSettingsAssembler
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.assembler.UseCaseAssembler
import tv.mirada.iris.domain.SondaManager
import tv.mirada.iris.domain.SondaManagerCallback
import tv.mirada.iris.database.IrisDatabase
import tv.mirada.iris.presenters.IrisNotificationMetrixPresenter
import tv.mirada.iris.screens.home.ElementsDefaultHomeProviderImpl
import tv.mirada.iris.screens.notifications.IrisNotificationMetrixView
import tv.mirada.iris.screens.profiles.ProfilesPreferencesImpl
import tv.mirada.iris.uiframework.core.AppConfig
import tv.mirada.iris.uiframework.core.AppUpdateChecker
import tv.mirada.iris.uiframework.utils.ResourcesJsonParentalRatingsListProvider
import unnamed.DefaultInitialOliProvider
import unnamed.TaskExecutor

/**
 * The app's process start: the platform from the app's resources, the assemblers, the logger and
 * the platform's services (AndroidIrisInterface.initialize), which restore what they stored. Its
 * [logPublisher] tells the logger who the current user is.
 *
 * The platform's settings come from res/raw/platform.properties; the system property
 * "platform.baseUrl", when set, replaces its baseUrl (the start command and the tests point it at
 * the backend stand-in).
 */
class InspireApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        val res = resources

        // The assemblers build from this context, so it is set before anything reads them.
        Assemblers.applicationContext = this
        Assemblers.application.register(this)
        AppConfig.context = this
        AppConfig.preferencesManager = Assemblers.memoryCachedPreferencesManager
        AppConfig.appBrand = res.getString(R.string.brand_name)
        AppConfig.appRegion = res.getString(R.string.app_region)
        AppConfig.appVersionName = res.getString(R.string.iris_application_version_name)
        // The update actions of the versions since the one that ran last, before anything reads
        // what they migrate.
        AppUpdateChecker.runUpdateActions(this, Assemblers.memoryCachedPreferencesManager)

        // The platform: its switches from the resources, its settings from platform.properties.
        val configuration = ApplicationSettingsAssembler.createPlatformConfiguration(this)
        val settings = Properties().apply { res.openRawResource(R.raw.platform).use { load(it) } }
        System.getProperty(BASE_URL_PROPERTY)?.takeIf { it.isNotBlank() }?.let { settings.setProperty("baseUrl", it) }
        val settingsStream = ByteArrayOutputStream().also { settings.store(it, null) }.toByteArray().inputStream()
        val platform = AppConfig.createPlatform(configuration, AppConfig.appBrand, res.getString(R.string.platform_template), settingsStream)
        AppConfig.platforms = arrayListOf(platform)
        AppConfig.parentalRatingsListProvider = ResourcesJsonParentalRatingsListProvider().apply {
            init(platform, res.openRawResource(R.raw.parental_ratings).bufferedReader().use { it.readText() })
        }

        // The logger's stores: the log lines go to its database, the sonda reports to the platform.
        val loggerDatabase = Room.databaseBuilder(this, LoggerDatabase::class.java, "logger.db").build()
        Logger.cacheLogDataAccess = CacheLogDataAccess(loggerDatabase, LogsCache(1000000))
        Logger.sondaRequestDataAccess = SondaRequestDataAccess()

        // The image sizes are read from the resources once, here.
        Assemblers.imageSizesConfiguration

        AndroidIrisInterface.apply {
            application = this@InspireApplication
            irisPlatform = platform
            hardwareId = readHardwareId()
            deviceClass = AppConfig.deviceClass.name
            deviceInfoProvider = Assemblers.appConfigAssemblerSafe.deviceInfoProvider
            parentalRatingListProvider = AppConfig.parentalRatingsListProvider
            preferencesManager = AppConfig.preferencesManager
            clock = Assemblers.systemCurrentTime
            irisConfiguration = configuration
            compatibilityDeviceType = CompatibilityRepository.CompatibilityDeviceType.HANDHELD
            profilesEnabled = res.getBoolean(R.bool.profiles_enabled)
            wishlistEnabled = res.getBoolean(R.bool.wishlist_enabled)
            base64Encoder = Assemblers.base64Encoder
            secureStorage = Assemblers.secureAppDataStorage
            legacyDataDecrypter = Assemblers.legacyDataDecrypter
            irisDatabase = Room.databaseBuilder(this@InspireApplication, IrisDatabase::class.java, "iris.db").build()
            uiPublisher = UIPublisherImpl()
            networkMonitor = Assemblers.getNetworkMonitor()
            channelDataSource = SdpChannelDataSource(SdpChannelDataSource.OperatorServiceListType.OPERATOR_TIER, TaskExecutor(),
                object : RegionProvider { override fun getRegion() = userService?.currentUser?.region }, DefaultInitialOliProvider())
            elementsDefaultHomeProvider = ElementsDefaultHomeProviderImpl(this@InspireApplication)
            // Push messaging (the Firebase stand-in of stubs/): pushed notifications reach the
            // notifications service, and are shown as system notifications while in background.
            asyncDataSource = FirebasePushNotificationsInitializer(uiPublisher!!, BackoffPolicyDelayCalculatorImpl()).initialize(
                this@InspireApplication,
                SystemNotificationsBuilder(
                    FileDownloaderImpl(OkHttpClient.Builder()), Assemblers.systemCurrentTime, Assemblers.memoryCachedPreferencesManager
                )
            )
            initialize(arrayListOf())
            // What the services stored in an earlier run (initialize restored the configuration):
            // each service's own data and the channels, the device's state (its reachability then
            // polled), then the user (a restored user goes on past the log-in screen) and that
            // user's home with its menu (a new log-in fetches them).
            services.forEach { it.loadFromCache(); it.loadFromDisk() }
            (channelDataSource as? SdpChannelDataSource)?.loadFromCache()
            (deviceRepository as? DeviceService)?.run { restoreState(); startPolling() }
            // Sonda mode's manager is made once the user is known: logged in, or restored here.
            userService?.addServiceListener(sondaStarter)
            userService?.restoreUser()
            if (userService?.isLoggedIn() == true) {
                elementsService?.loadHomeFromStorage()
                elementsService?.scheduleMenuRefresh()
            }
            // Unified polling and the version info check the platform at their intervals (each
            // runs once a user is logged in).
            unifiedPollingService?.startUpdates()
            versionInfoService?.startUpdates()
        }

        // The executors that the screens use: the platform's background tasks service, and a
        // second one for work that must not wait behind it.
        val backgroundTasks = AndroidIrisInterface.backgroundTasksService!!
        Assemblers.miradaExecutor = backgroundTasks
        Assemblers.backgroundExecutor = backgroundTasks.executor
        Assemblers.secondaryTasksService = BackgroundTasksService(UIPublisherImpl())
        Assemblers.profilesPreferences = ProfilesPreferencesImpl()
        // Downloads: the download-and-play service's list and the download helper.
        Assemblers.downloadManager = IrisDownloadManager(this)

        // The player machinery: the app's one player (PRIMARY_PLAYER, a PlayerProxy) and the
        // resource manager that hands it to one player screen at a time.
        Assemblers.playerManager = PlayerManager(this, DefaultPlayerAssembler(this), listOf("PRIMARY_PLAYER"))
        Assemblers.resourceManager = ResourceManager(
            PlayerResourceAllocator(Assemblers.playerManager, DefaultMediaConnectorAllocator())
        )

        // Usage metrics, to the platform's metrics endpoint: navigation events as the dynamic
        // configuration says (read as each is sent), operational ones as the metrics configuration's
        // analytics default. Its session starts here; a picked profile starts the user's
        // (SelectProfileFragmentHandheld) and log-out stops it (SettingsFragment).
        val dynamicConfiguration = AndroidIrisInterface.dynamicConfigurationService!!
        MetrixService.instance = MetrixService(object : MetrixService.Config(false, MetrixConfiguration().analyticsEnabled) {
            override val navigationEventsEnabled: Boolean
                get() = dynamicConfiguration.configurationMap[IrisDynamicConfigurationKey.METRIX_NAVIGATIONALS_ENABLED] == true
        }, platform.connectionSettings.getBaseUrl())
        MetrixServiceWrapper.getInstance().startDefaultSession()
        // The notifications that the notifications service receives are tracked as received.
        IrisNotificationMetrixPresenter(IrisNotificationMetrixView(), UseCaseAssembler.getIrisNotificationsUseCase(),
            UseCaseAssembler.getSingleServiceListenerRegistrationUseCase("IrisNotificationsService")).register()
    }

    /**
     * This installation's id, made once and kept in the preferences.
     */
    private fun readHardwareId(): String {
        val preferences = Assemblers.memoryCachedPreferencesManager
        return preferences.getString(PREFERENCES_CONTEXT, HARDWARE_ID_KEY, null) ?: UUID.randomUUID().toString().also {
            preferences.putString(PREFERENCES_CONTEXT, HARDWARE_ID_KEY, it)
            preferences.flush()
        }
    }

    /**
     * Tells the logger the current user's values, each null before log-in. (The application can't
     * be the LogPublisher itself: Context has a getUser() of its own.)
     */
    val logPublisher: LogPublisher = object : LogPublisher {
        private val currentUser: User?
            get() = AndroidIrisInterface.userService?.currentUser

        override fun getBusinessId(): String? = currentUser?.subscriber?.subscriberId

        override fun getRegionId(): String? = currentUser?.region

        override fun getUser(): String? = currentUser?.username

        override fun getLoginToken(): String? = currentUser?.sessionToken
    }

    /** Sonda mode (remote logging that the platform turns on for a user); made by [sondaStarter]. */
    private var sondaManager: SondaManager? = null

    /**
     * Waits for the user service to know the user, then makes the app's one SondaManager (whose
     * init removes this listener, and starts sonda when the user's status is active) and hands it
     * to the device repository. A later change of the user's status starts or stops it.
     */
    private val sondaStarter: ServiceListener = ServiceListener { notification ->
        if (notification.type != USER_LOGGED_IN && notification.type != USER_RESTORED) return@ServiceListener
        val userService = AndroidIrisInterface.userService!!
        val deviceRepository = AndroidIrisInterface.deviceRepository as DeviceRepository
        val manager = SondaManager(Assemblers.systemCurrentTime, userService, deviceRepository,
            StringSerializer(AndroidIrisInterface.dataStorage!!), sondaStarter, sondaCallback,
            ApplicationActivity.appExecutors.mainHandler, AndroidIrisInterface.hardwareId!!)
        sondaManager = manager
        deviceRepository.setSondaManager(manager)
        userService.addServiceListener { changed ->
            if (changed.type == SONDA_STATUS_CHANGED) {
                if (userService.currentUser?.sondaStatus?.active == true) manager.start() else manager.stop()
            }
        }
    }

    /**
     * When sonda starts for the user, the app's state and its log lines go to the platform. The
     * manager marks itself active after telling this, so the report leaves from the main looper.
     */
    private val sondaCallback = object : SondaManagerCallback {
        override fun onStarted() {
            ApplicationActivity.appExecutors.mainHandler.post { sondaManager?.let { Logger.publishState(logPublisher, it) } }
        }

        override fun onStopped() = Unit

        override fun onStatusChanged() = Unit
    }

    companion object {
        /** The user service's notifications: a new log-in, a restored user, a changed sonda status. */
        private const val USER_LOGGED_IN = 300
        private const val USER_RESTORED = 920
        private const val SONDA_STATUS_CHANGED = 610

        /** The system property that replaces the platform's baseUrl. */
        const val BASE_URL_PROPERTY = "platform.baseUrl"

        private const val PREFERENCES_CONTEXT = "tv.mirada.iris.android.PREFERENCES_DEFAULT_CONTEXT"
        private const val HARDWARE_ID_KEY = "hardware.id"
    }
}
