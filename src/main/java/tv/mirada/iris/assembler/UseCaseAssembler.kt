package tv.mirada.iris.assembler

import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.BookmarkService
import tv.mirada.iris.android.androidinterface.service.DeviceRepository
import tv.mirada.iris.android.androidinterface.service.ProfileRepository
import tv.mirada.iris.android.androidinterface.service.RecordingRepository
import tv.mirada.iris.domain.DeliveryAvailableForOTTUseCase
import tv.mirada.iris.domain.ElementsMenuUseCase
import tv.mirada.iris.domain.ExcludeBookmarkUseCase
import tv.mirada.iris.domain.FilterMenuSectionsUseCase
import tv.mirada.iris.domain.GenericServiceListenerRegistrationUseCase
import tv.mirada.iris.domain.GetElementsComponentUseCase
import tv.mirada.iris.domain.GetEpgEventsUseCase
import tv.mirada.iris.domain.GetGenreImageUseCase
import tv.mirada.iris.domain.ResolveCoverProductImageUseCase
import tv.mirada.iris.domain.SelectDeliveryToBeShownUseCase
import tv.mirada.iris.domain.SingleServiceListenerRegistrationUseCase
import tv.mirada.iris.domain.UserFeaturesUseCase
import tv.mirada.iris.domain.profile.LastZappedChannelUseCase
import tv.mirada.iris.domain.user.GetUserUseCase
import tv.mirada.iris.uiframework.GetElementsRecordingIconUseCase

/**
 * Builds the use cases that the screens are given. They read the platform's services, so they
 * are built on each use, after AndroidIrisInterface.initialize, so they always read the services of
 * the current start.
 */
class UseCaseAssembler {

    companion object {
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
        private val lastZappedChannelUseCaseInstance get() = run {
            LastZappedChannelUseCase(
                AndroidIrisInterface.profileService as ProfileRepository,
                Assemblers.memoryCachedPreferencesManager
            )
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

        /**
         * Needs the platform's bookmark service (bookmarks enabled).
         */
        @JvmStatic
        fun getExcludeBookmarkUseCase(): ExcludeBookmarkUseCase =
            ExcludeBookmarkUseCase(AndroidIrisInterface.bookmarkService as BookmarkService)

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
        fun getLastZappedChannelUseCase(): LastZappedChannelUseCase = lastZappedChannelUseCaseInstance

        /**
         * Registration of ServiceNotificationListeners on the service named [serviceName].
         */
        @JvmStatic
        fun getSingleServiceListenerRegistrationUseCase(serviceName: String): SingleServiceListenerRegistrationUseCase =
            SingleServiceListenerRegistrationUseCase(serviceName, serviceListenerRegistrationInstance)
    }
}
