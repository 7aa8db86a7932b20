package tv.mirada.iris.android.androidinterface.comms.channels

/**
 * The kind of service a channel carries, as the platform names it.
 */
internal enum class ServiceType {
    TV,
    RADIO,
    MOSAIC,
    PROMOTIONAL,
    OTHER
}
