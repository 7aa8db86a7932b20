package tv.mirada.iris.android.androidcomponents.localnetwork

import tv.mirada.iris.android.androidinterface.service.PurchaseRepository

/**
 * Tells the devices on the local network that the purchases have changed.
 */
interface LocalNetworkDevicePurchasesUpdater : PurchaseRepository.PurchasesChangedMessageSender
