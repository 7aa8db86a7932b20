package unnamed

import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.DataSourceUpdater
import tv.mirada.iris.android.androidinterface.service.DeviceRepository
import tv.mirada.iris.android.androidinterface.service.PurchaseService
import tv.mirada.iris.android.androidinterface.service.SubscriptionsService

/**
 * Background work on [target], chosen by [index]:
 * 1, a restored user (a User): passes it to AndroidIrisInterface.onUserUpdated;
 * 3, a repeating BackgroundTask: runs it;
 * 4, a DataSourceUpdaterService whose user was set: checks its updates now;
 * 5, the DeviceService that parked new device settings: reloads and applies the device list;
 * 6, the PurchaseService whose purchase list changed or was bought into: fetches the purchases again;
 * 8, the SubscriptionsService whose active channels changed or that bought a package: fetches the
 * active subscriptions again and stores them;
 * 9, the UnifiedPollingService whose profile changed: checks its updates now.
 */
class PurchaseRefreshTask(private val target: Any?, private val index: Int) : Runnable {

    override fun run() {
        when (index) {
            1 -> AndroidIrisInterface.onUserUpdated(target as User?)
            3 -> (target as Runnable).run()
            4, 9 -> (target as DataSourceUpdater<*>).refresh()
            5 -> (target as DeviceRepository).refreshDeviceList()
            6 -> (target as PurchaseService).refreshPurchases()
            8 -> (target as SubscriptionsService).run { onActiveSubscriptionsFetched(requestActiveSubscriptions()) }
            else -> throw IllegalArgumentException("Unknown task $index")
        }
    }
}
