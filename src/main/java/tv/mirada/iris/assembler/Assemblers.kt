package tv.mirada.iris.assembler

import android.content.Context
import android.util.Base64
import java.util.Locale
import java.util.concurrent.ScheduledExecutorService
import kotlinx.coroutines.MainScope
import tv.mirada.iris.android.androidinterface.MiradaExecutor
import tv.mirada.iris.android.androidinterface.model.DownloadManagerInterface
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.BackgroundTasksService
import tv.mirada.iris.android.androidinterface.service.DataEncriptionUtility
import tv.mirada.iris.android.androidinterface.service.ProfileRepository
import tv.mirada.iris.android.androidinterface.service.UserRepository
import tv.mirada.iris.android.androidinterface.util.DataDeobfuscatorImpl
import tv.mirada.iris.android.androidinterface.util.IrisLogger
import tv.mirada.iris.android.application.ApplicationImpl
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.player.PlayerManager
import tv.mirada.iris.android.televisa.application.CustomImageSizesConfiguration
import tv.mirada.iris.android.televisa.navigation.ApplicationNavigationManager
import tv.mirada.iris.android.utilities.MemoryCachedPreferencesManager
import tv.mirada.iris.android.utilities.SystemCurrentTime
import tv.mirada.iris.android.utilities.network.NetworkMonitorDefault
import tv.mirada.iris.android.utilities.resourcemanager.ResourceManager
import tv.mirada.iris.android.location.IrisLocationManager
import tv.mirada.iris.domain.network.NetworkMonitor
import tv.mirada.iris.domain.secure.Base64Encoder
import tv.mirada.iris.screens.profiles.ProfilesPreferences
import tv.mirada.iris.uiframework.network.NetworkMonitorAdapter
import tv.mirada.iris.uiframework.utils.DateUtil
import tv.mirada.iris.uiframework.utils.IrisLoggerImpl

object Assemblers {

    @JvmStatic
    lateinit var backgroundExecutor: ScheduledExecutorService
    @JvmStatic
    lateinit var miradaExecutor: MiradaExecutor
    @JvmStatic
    lateinit var applicationContext: Context
    /**
     * Backing field for appConfigAssemblerSafe, which stays null until that getter first runs.
     */
    private var appConfigAssembler: AppConfigAssembler? = null
    @JvmStatic
    lateinit var navigationManager: ApplicationNavigationManager
    /**
     * Backing field for getNetworkMonitor(), filled on its first call.
     */
    private var networkMonitor: NetworkMonitorAdapter? = null
    @JvmStatic
    lateinit var profilesPreferences: ProfilesPreferences

    /**
     * The user's data held on the device: the active profile of the profile service.
     */
    val userRepository = UserRepository { AndroidIrisInterface.profileService as? ProfileRepository }

    /**
     * Owns the memoryCachedPreferencesManager slot that the getter at the end fills, and serves as
     * that getter's lock.
     */
    val preferencesManagerAssembler = PreferencesManagerAssemblerImpl()
    val application = ApplicationImpl()
    @JvmField
    val useCaseAssembler = UseCaseAssembler()
    val profilesAssembler = ProfilesAssembler()
    /**
     * No constructor is called here, so this and secureByteArrayProvider point at existing
     * objects.
     */
    val applicationSettingsAssembler = ApplicationSettingsAssembler
    lateinit var secondaryTasksService: BackgroundTasksService
    val secureByteArrayProvider = SecureByteArrayProvider
    /**
     * by lazy synchronizes by default, so concurrent first reads still create only one instance.
     */
    val irisPermissionManager by lazy {
        createIrisPermissionManager()
    }
    /**
     * applicationContext and the playback concurrency service are read on first access, not when
     * Assemblers is created.
     */
    val irisLocationManager by lazy {
        IrisLocationManager(applicationContext, AndroidIrisInterface.playbackConcurrencyService)
    }
    val imageSizesConfiguration by lazy {
        CustomImageSizesConfiguration(
            applicationContext.resources
        )
    }
    val elementsProviderFactory = ElementsProviderFactoryDefault()
    val basicPlayerAssembler = BasicPlayerAssemblerImpl()
    lateinit var playerManager: PlayerManager
    @get:JvmName("resourceManagerInstance")
    lateinit var resourceManager: ResourceManager
    lateinit var downloadManager: DownloadManagerInterface
    /**
     * dateUtil receives this same instance, so both share one time source.
     */
    val systemCurrentTime = SystemCurrentTime(1707754299849L)
    /**
     * The locale tag comes from a string resource, so creation waits until applicationContext is
     * available.
     * Its getter is named apart from getDateUtil() below, whose JVM name it would otherwise take.
     */
    @get:JvmName("dateUtilInstance")
    private val dateUtil: DateUtil by lazy {
        DateUtil(
            systemCurrentTime,
            Locale(applicationContext.getString(R.string.locale))
        )
    }
    /**
     * Both directions use NO_WRAP, so encoded text has no line breaks; decode turns the string
     * into UTF-8 bytes before decoding.
     */
    val base64Encoder: Base64Encoder = object : Base64Encoder {
        override fun encode(bytes: ByteArray?): String {
            return Base64.encodeToString(bytes, Base64.NO_WRAP)
        }

        override fun decode(base64: String): ByteArray {
            return Base64.decode(base64.toByteArray(), Base64.NO_WRAP)
        }
    }
    /**
     * Storage errors go to SecureAppDataStorageErrorHandler, which forwards them to Firebase.
     */
    val secureAppDataStorage by lazy {
        createSecureAppDataStorage(SecureAppDataStorageErrorHandler)
    }
    /**
     * Built eagerly, before the init block runs; the second key depends on whether
     * DataEncriptionUtility reports that native loading failed.
     */
    private val dataDeobfuscator = DataDeobfuscatorImpl(
        DataEncriptionUtility.getEncryptionKey(),
        if (DataEncriptionUtility.nativeLoadFailed) DataEncriptionUtility.obfuscatedKeyB else DataEncriptionUtility.obfuscatedKeyA,
        base64Encoder
    )
    /**
     * Its key reader goes through memoryCachedPreferencesManager, so applicationContext must be
     * set before the first read.
     */
    val legacyDataDecrypter by lazy {
        createLegacyDataDecrypter(LegacyDataDecrypterKeyReader)
    }

    init {
        IrisLogger.logger = IrisLoggerImpl()
    }

    @JvmStatic
    val appConfigAssemblerSafe: AppConfigAssembler
        get() {
            // Builds the assembler on the first read and returns the same one afterwards.
            if (appConfigAssembler == null) {
                appConfigAssembler = AppConfigAssembler()
            }
            return appConfigAssembler!!
        }

    @JvmStatic
    fun getDateUtil(): DateUtil {
        return dateUtil
    }

    /**
     * The deobfuscator of the app's hidden data (the player's master token reads through it).
     */
    fun getDataDeobfuscator(): DataDeobfuscatorImpl = dataDeobfuscator

    /**
     * The player resources (decoders, tuners) shared by the app's players.
     */
    @JvmStatic
    fun getResourceManager(): ResourceManager = resourceManager

    @JvmStatic
    fun getNetworkMonitor(): NetworkMonitor {
        if (networkMonitor == null) {
            // Wraps a NetworkMonitorDefault, which gets applicationContext and a fresh MainScope,
            // so callers see the NetworkMonitor type.
            networkMonitor = NetworkMonitorAdapter(
                NetworkMonitorDefault(
                    applicationContext, MainScope()
                )
            )
        }
        return networkMonitor!!
    }

    @JvmStatic
    val memoryCachedPreferencesManager: MemoryCachedPreferencesManager
        get() {
            val assembler = preferencesManagerAssembler
            // Read without the lock first, so later calls skip synchronization once the manager
            // exists.
            var manager = assembler.memoryCachedPreferencesManager
            // Double-checked locking so the manager is created only once
            if (manager == null) {
                synchronized(assembler) {
                    // Re-read inside the lock, because another thread may have created the manager
                    // while this one waited.
                    manager = assembler.memoryCachedPreferencesManager
                    if (manager == null) {
                        assembler.memoryCachedPreferencesManager = MemoryCachedPreferencesManager(applicationContext)
                        manager = assembler.memoryCachedPreferencesManager
                    }
                }
            }
            return manager!!
        }
}
