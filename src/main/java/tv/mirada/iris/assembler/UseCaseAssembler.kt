package tv.mirada.iris.assembler

import android.content.res.Resources
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.domain.recording.CanRecordUseCase
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.BookmarkService
import tv.mirada.iris.android.androidinterface.service.DeviceRepository
import tv.mirada.iris.android.androidinterface.service.ProfileRepository
import tv.mirada.iris.android.androidinterface.service.RecordingRepository
import tv.mirada.iris.domain.DeliveryAvailableForOTTUseCase
import tv.mirada.iris.domain.GetChannelsUseCase
import tv.mirada.iris.domain.ElementsMenuUseCase
import tv.mirada.iris.domain.ExcludeBookmarkUseCase
import tv.mirada.iris.domain.FilterMenuSectionsUseCase
import tv.mirada.iris.domain.GetAllChannelsUseCase
import tv.mirada.iris.domain.GenericServiceListenerRegistrationUseCase
import tv.mirada.iris.domain.GetElementsComponentUseCase
import tv.mirada.iris.domain.GetEpgEventsUseCase
import tv.mirada.iris.domain.GetGenreImageUseCase
import tv.mirada.iris.domain.ImpulseUseCase
import tv.mirada.iris.domain.PlaybackConcurrencyUseCase
import tv.mirada.iris.domain.ResolveCoverProductImageUseCase
import tv.mirada.iris.domain.SelectDeliveryToBeShownUseCase
import tv.mirada.iris.domain.SingleServiceListenerRegistrationUseCase
import tv.mirada.iris.domain.UserFeaturesUseCase
import tv.mirada.iris.domain.RemoteControlUseCase
import tv.mirada.iris.domain.CastAvailabilityUseCase
import tv.mirada.iris.domain.profile.LastZappedChannelUseCase
import tv.mirada.iris.domain.ConfigurationUseCase
import tv.mirada.iris.domain.ValidateSubscriberPinUseCase
import tv.mirada.iris.domain.IrisNotificationsUseCase
import tv.mirada.iris.domain.profile.ActiveProfileUseCase
import tv.mirada.iris.domain.profile.CreateProfileUseCase
import tv.mirada.iris.domain.profile.GetAvatarsUseCase
import tv.mirada.iris.domain.profile.GetProfileListUseCase
import tv.mirada.iris.domain.profile.RememberProfileUseCase
import tv.mirada.iris.domain.profile.UpdateProfileUseCase
import tv.mirada.iris.android.androidinterface.comms.avatar.AvatarRetrofitService
import tv.mirada.iris.android.androidinterface.service.RememberProfileStorageImpl
import tv.mirada.iris.android.androidinterface.service.RetrofitServiceFactory
import tv.mirada.iris.domain.user.GetUserUseCase
import tv.mirada.iris.uiframework.GetElementsRecordingIconUseCase
import tv.mirada.iris.uiframework.ExtendedInfoConfigUseCase
import tv.mirada.iris.uiframework.core.CapabilityDecisions

/**
 * Builds the use cases that the screens are given. They read the platform's services, so they
 * are built on each use, after AndroidIrisInterface.initialize, so they always read the services of
 * the current start.
 */
class UseCaseAssembler {

    /**
     * The profile the user is in now (null before one is chosen).
     */
    fun currentProfile(): Profile? = (AndroidIrisInterface.profileService as? ProfileRepository)?.getActiveProfile()

    /** The notifications use case, as the notification screens read it from an instance. */
    val irisNotificationsUseCase: IrisNotificationsUseCase
        @JvmName("irisNotificationsUseCaseOfInstance") get() = getIrisNotificationsUseCase()

    val selectDeliveryToBeShownUseCase: SelectDeliveryToBeShownUseCase
        @JvmName("selectDeliveryToBeShownUseCaseOfInstance") get() = getSelectDeliveryToBeShownUseCase()

    val resolveCoverProductImageUseCase: ResolveCoverProductImageUseCase
        @JvmName("resolveCoverProductImageUseCaseOfInstance") get() = getResolveCoverProductImageUseCase()

    /** Which features the user has, as My downloads reads it from an instance. */
    val userFeaturesUseCase: UserFeaturesUseCase
        @JvmName("userFeaturesUseCaseOfInstance") get() = getUserFeaturesUseCase()

    /** Registration of listeners on the service named [serviceName], read from an instance. */
    @JvmName("singleServiceListenerRegistrationOfInstance")
    fun getSingleServiceListenerRegistrationUseCase(serviceName: String): SingleServiceListenerRegistrationUseCase =
        Companion.getSingleServiceListenerRegistrationUseCase(serviceName)

    /** The app's configuration. */
    fun getConfig(): Config = Config(Assemblers.applicationContext.resources)

    /**
     * The app's configuration flags, read from its resources (values/start.xml) as the start reads
     * its other flags.
     */
    class Config(resources: Resources) {
        /** Buying a package asks for the PIN first. */
        val showDeviceInfo: Boolean = resources.getBoolean(R.bool.show_device_info)
    }

    companion object {
        /**
         * An assembler for the members that are read from an instance; built on each use.
         */
        @JvmStatic
        val instance: UseCaseAssembler
            @JvmName("newInstance") get() = UseCaseAssembler()

        /** An assembler, as [instance]. */
        @JvmStatic
        fun getInstance(): UseCaseAssembler = instance

        private val userUseCaseInstance get() = run { GetUserUseCase(AndroidIrisInterface.userService!!) }

        /**
         * Which features the user has comes from the user's own feature list; an impulse
         * subscription still goes through the purchase checks.
         */
        private val userFeaturesUseCaseInstance get() = run { UserFeaturesUseCase(AndroidIrisInterface.userService!!, true, true) { } }

        private val elementsComponentUseCaseInstance get() = run {
            GetElementsComponentUseCase(AndroidIrisInterface.elementsService!!)
        }

        private val elementsMenuUseCaseInstance get() = run {
            ElementsMenuUseCase(AndroidIrisInterface.elementsService!!)
        }

        private val resolveCoverProductImageUseCaseInstance get() = run {
            ResolveCoverProductImageUseCase(AndroidIrisInterface.channelService!!)
        }

        /**
         * Holds the event grids it fetched, so one instance is shared.
         */
        private val epgEventsUseCaseInstance get() = run {
            GetEpgEventsUseCase(AndroidIrisInterface.eventService!!)
        }

        /**
         * Holds the listeners of zapping changes, so one instance is shared.
         */
        private var lastZappedChannelUseCaseShared: LastZappedChannelUseCase? = null
        private var lastZappedChannelProfileRepository: ProfileRepository? = null

        private val lastZappedChannelUseCaseInstance: LastZappedChannelUseCase
            @Synchronized get() {
                val profiles = AndroidIrisInterface.profileService as ProfileRepository
                val shared = lastZappedChannelUseCaseShared
                if (shared != null && lastZappedChannelProfileRepository === profiles) return shared
                return LastZappedChannelUseCase(
                    profiles,
                    Assemblers.memoryCachedPreferencesManager
                ).also {
                    lastZappedChannelUseCaseShared = it
                    lastZappedChannelProfileRepository = profiles
                }
            }

        private val selectDeliveryToBeShownUseCaseInstance get() = run {
            SelectDeliveryToBeShownUseCase(
                DeliveryAvailableForOTTUseCase(AndroidIrisInterface.channelService!!),
                AndroidIrisInterface.recordingService as RecordingRepository,
                AndroidIrisInterface.deviceRepository as DeviceRepository
            )
        }

        /**
         * Reads AndroidIrisInterface.services on every registration, so services started later
         * are found.
         */
        private val serviceListenerRegistrationInstance get() = run {
            GenericServiceListenerRegistrationUseCase(AndroidIrisInterface.services)
        }

        @JvmStatic
        fun getUserUseCase(): GetUserUseCase = userUseCaseInstance

        @JvmStatic
        fun getUserFeaturesUseCase(): UserFeaturesUseCase = userFeaturesUseCaseInstance

        @JvmStatic
        fun getImpulseUseCase(): ImpulseUseCase = ImpulseUseCase(getUserFeaturesUseCase())

        @JvmStatic
        fun getRemoteControlUseCase(): RemoteControlUseCase =
            RemoteControlUseCase(AndroidIrisInterface.irisPlatform)

        /**
         * Loads the episode before or after the one played (its full record), for playback
         * continuity.
         */
        @JvmStatic
        fun getPreviousNextEpisodeUseCase(): tv.mirada.iris.domain.content.GetFullContentUseCase =
            tv.mirada.iris.domain.content.GetFullContentUseCase

        @JvmStatic
        fun getCastAvailabilityUseCase(): CastAvailabilityUseCase =
            CastAvailabilityUseCase(Assemblers.applicationContext)

        @JvmStatic
        fun getElementsComponentUseCase(): GetElementsComponentUseCase = elementsComponentUseCaseInstance

        @JvmStatic
        fun getElementsMenuUseCase(): ElementsMenuUseCase = elementsMenuUseCaseInstance

        /**
         * A new use case each call: the active profile's parental control decides at every
         * filtering.
         */
        @JvmStatic
        fun getFilterMenuSectionsUseCase(): FilterMenuSectionsUseCase =
            FilterMenuSectionsUseCase(AndroidIrisInterface.parentalControl)

        @JvmStatic
        fun getResolveCoverProductImageUseCase(): ResolveCoverProductImageUseCase =
            resolveCoverProductImageUseCaseInstance

        @JvmStatic
        fun getSelectDeliveryToBeShownUseCase(): SelectDeliveryToBeShownUseCase =
            selectDeliveryToBeShownUseCaseInstance

        @JvmStatic
        fun getDeliveryAvailableForOTTUseCase(): DeliveryAvailableForOTTUseCase =
            DeliveryAvailableForOTTUseCase(AndroidIrisInterface.channelService!!)

        /**
         * Whether the user's active recorder can record an event.
         */
        @JvmStatic
        fun getCanRecordUseCase(): CanRecordUseCase =
            CanRecordUseCase(AndroidIrisInterface.deviceRepository as DeviceRepository?)

        /**
         * The channels that the user can watch live, from the platform's channel service.
         */
        @JvmStatic
        fun getLiveChannelsUseCase(): GetChannelsUseCase =
            GetChannelsUseCase(AndroidIrisInterface.channelService!!)

        /**
         * Needs the platform's bookmark service (bookmarks enabled).
         */
        @JvmStatic
        fun getExcludeBookmarkUseCase(): ExcludeBookmarkUseCase =
            ExcludeBookmarkUseCase(AndroidIrisInterface.bookmarkService as BookmarkService)

        /**
         * Needs the platform's dynamic configuration service.
         */
        @JvmStatic
        fun getExtendedInfoConfigUseCase(): ExtendedInfoConfigUseCase =
            ExtendedInfoConfigUseCase(
                CapabilityDecisions.getInstance(),
                AndroidIrisInterface.dynamicConfigurationService!!,
                Assemblers.getNetworkMonitor()
            )

        @JvmStatic
        fun getGenreImageUseCase(): GetGenreImageUseCase =
            GetGenreImageUseCase(AndroidIrisInterface.genreService!!)

        @JvmStatic
        fun getElementsRecordingIconUseCase(): GetElementsRecordingIconUseCase =
            GetElementsRecordingIconUseCase(
                AndroidIrisInterface.deviceRepository as DeviceRepository,
                AndroidIrisInterface.recordingService as RecordingRepository,
                AndroidIrisInterface.subscriptionsService!!,
                AndroidIrisInterface.channelService!!
            )

        @JvmStatic
        fun getEpgEventsUseCase(): GetEpgEventsUseCase = epgEventsUseCaseInstance

        @JvmStatic
        fun getAllChannelsUseCase(): GetAllChannelsUseCase =
            GetAllChannelsUseCase(AndroidIrisInterface.channelService!!)

        @JvmStatic
        fun getProfileListUseCase(): GetProfileListUseCase =
            GetProfileListUseCase(AndroidIrisInterface.profileService as ProfileRepository)

        @JvmStatic
        fun activeProfileUseCase(): ActiveProfileUseCase =
            ActiveProfileUseCase(AndroidIrisInterface.profileService as ProfileRepository)

        @JvmStatic
        fun createProfileUseCase(): CreateProfileUseCase =
            CreateProfileUseCase(AndroidIrisInterface.profileService as ProfileRepository)

        @JvmStatic
        fun updateProfileUseCase(): UpdateProfileUseCase =
            UpdateProfileUseCase(AndroidIrisInterface.profileService as ProfileRepository)

        /**
         * The avatar list is asked of the platform's address of this start (null service, and so
         * a failed look-up, before the platform is set).
         */
        @JvmStatic
        fun getAvatarsUseCase(): GetAvatarsUseCase {
            val platform = AndroidIrisInterface.irisPlatform
            val factory = RetrofitServiceFactory(AvatarRetrofitService::class.java, ArrayList(), platform)
            factory.baseUrl = platform?.connectionSettings?.getBaseUrl()
            return GetAvatarsUseCase(factory.createService() as AvatarRetrofitService?)
        }

        @JvmStatic
        fun configuration(): ConfigurationUseCase = ConfigurationUseCase(getUserFeaturesUseCase())

        @JvmStatic
        fun validateSubscriberPinUseCase(): ValidateSubscriberPinUseCase =
            ValidateSubscriberPinUseCase(AndroidIrisInterface.userService!!)

        @JvmStatic
        fun getRememberProfileUseCase(): RememberProfileUseCase =
            RememberProfileUseCase(RememberProfileStorageImpl(Assemblers.applicationContext))

        @JvmStatic
        fun getIrisNotificationsUseCase(): IrisNotificationsUseCase =
            IrisNotificationsUseCase(AndroidIrisInterface.irisNotificationsService!!, AndroidIrisInterface.clock!!)

        /** Registration of listeners on the service named [serviceName]. */
        @JvmStatic
        fun getServiceListenerRegistration(serviceName: String): SingleServiceListenerRegistrationUseCase =
            getSingleServiceListenerRegistrationUseCase(serviceName)

        @JvmStatic
        fun getLastZappedChannelUseCase(): LastZappedChannelUseCase = lastZappedChannelUseCaseInstance

        /**
         * Registration of ServiceNotificationListeners on the service named [serviceName].
         */
        @JvmStatic
        fun getSingleServiceListenerRegistrationUseCase(serviceName: String): SingleServiceListenerRegistrationUseCase =
            SingleServiceListenerRegistrationUseCase(serviceName, serviceListenerRegistrationInstance)

        /**
         * Playback concurrency on the platform's playback concurrency service.
         */
        @JvmStatic
        fun playbackConcurrencyUseCase(): PlaybackConcurrencyUseCase =
            PlaybackConcurrencyUseCase(AndroidIrisInterface.playbackConcurrencyService!!)
    }
}
