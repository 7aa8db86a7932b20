package unnamed

import tv.mirada.iris.android.androidinterface.model.Module
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.DataSourceObserver
import tv.mirada.iris.android.androidinterface.service.ElementsService
import tv.mirada.iris.android.androidinterface.service.IrisNotificationsService
import tv.mirada.iris.android.androidinterface.service.SdpChannelDataSource
import tv.mirada.iris.android.androidinterface.service.ServiceNotification
import tv.mirada.iris.android.androidinterface.service.UserSessionBasedService
import tv.mirada.iris.android.androidinterface.service.VersionInfoDataSourceObserver
import tv.mirada.iris.android.androidinterface.model.provisioning.DeviceProvisionError
import tv.mirada.iris.domain.BookmarkUpdateHelper
import tv.mirada.iris.domain.playback.ProvisioningUseCase
import tv.mirada.iris.domain.playback.CreatePlaybackConcurrencyReservationUseCase
import tv.mirada.iris.android.androidcomponents.utility.ProvisioningHelper
import tv.mirada.iris.android.televisa.application.view.ApplicationActivity
import tv.mirada.iris.android.televisa.utility.CastSender

/**
 * Work on [first] with the value [second], chosen by [index]:
 * 0, ElementsService and the new Profile: drops the cached pages and loads the home again;
 * 2, IrisNotificationsService and the new User: opens the session, subscribes when needed and
 * loads the notifications;
 * 3, IrisNotificationsService and the Module that caused the change, or null: stores the data,
 * records the module and tells the listeners (notification type 0);
 * 6, SdpChannelDataSource and the changed bouquet Modules: loads the bouquet channels;
 * 8, a DataSourceObserver and its updated modules: delivers them;
 * 9, the UserService and the User just logged out: tells the user session services the user
 * was removed;
 * 10, a VersionInfoDataSourceObserver and its outdated modules: delivers them;
 * 21, a BookmarkUpdateHelper and the position to save (null when watched to the end): saves
 * the bookmark;
 * 22, the content id to cast and its CastSender: reserves a stream of it with the platform and
 * provisions the device for it, each answer going to the sender;
 * 23, a ProvisioningUseCase and the hardware id (or null): reports the provisioning done;
 * 24, a ProvisioningUseCase and the DeviceProvisionError: reports the provisioning failed.
 */
class LockedRunnable(
    private val first: Any?,
    private val second: Any?,
    private val index: Int
) : Runnable {

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (index) {
            0 -> (first as ElementsService).run {
                clearData()
                fetchPage(null, null, false)
            }
            2 -> onNotificationsUserChanged((first as IrisNotificationsService).also { it.syncDataSource.onUserLoggedIn(second as User) })
            3 -> {
                val service = first as IrisNotificationsService
                val module = second as Module?
                service.serializer.save(service.notificationsData, "iris_notifications.data")
                module?.let { service.dataSourceUpdater.updateModule(it.id, it) }
                service.postNotification(ServiceNotification(service, 0))
            }
            6 -> (first as SdpChannelDataSource).let {
                it.loadBouquetChannels(it.bouquetVersion, second as List<Module>)
            }
            8 -> (first as DataSourceObserver).update(second as Map<*, *>)
            9 -> {
                val user = second as User
                for (service in AndroidIrisInterface.services) {
                    if (service is UserSessionBasedService) {
                        service.onUserRemoved(user)
                    }
                }
            }
            10 -> (first as VersionInfoDataSourceObserver).onModulesUpdated(second as Map<String, Module>)
            21 -> (first as BookmarkUpdateHelper).let { helper ->
                helper.bookmark?.let { helper.updateBookmarkUseCase.execute(it, second as Int?) }
            }
            22 -> (second as CastSender).let { sender ->
                CreatePlaybackConcurrencyReservationUseCase(AndroidIrisInterface.playbackConcurrencyService!!)
                    .execute(first as String?, sender)
                val assembler = ApplicationActivity.applicationAssembler
                ProvisioningUseCase(assembler.executor, ProvisioningHelper(assembler.handler, sender.fragment))
                    .startProvisioning(first as String?, sender, sender.playable, false)
            }
            23 -> (first as ProvisioningUseCase).onProvisioningDone(second as String?)
            24 -> (first as ProvisioningUseCase).onProvisioningError(second as DeviceProvisionError)
            else -> throw IllegalArgumentException("Unknown task $index")
        }
    }

    private fun onNotificationsUserChanged(service: IrisNotificationsService) {
        synchronized(service) {
            service.hasSession = true
            service.asyncDataSource.setHasSession(true)
            service.asyncDataPreloadExecuted = true
            // A subscriptions module parked before the preload is handed to this subscription.
            val module = service.pendingSubscriptionsModule
            service.pendingSubscriptionsModule = null
            if (module != null || service.isSubscriptionRequired(service.notificationsData.externalToken)) {
                service.trySubscription(module)
            }
        }
        service.syncNotifications()
    }
}
