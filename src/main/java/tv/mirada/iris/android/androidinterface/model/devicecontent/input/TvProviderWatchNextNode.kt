package tv.mirada.iris.android.androidinterface.model.devicecontent.input

/**
 * An entry of the TV provider's "watch next" list, as read from the device.
 */
class TvProviderWatchNextNode
