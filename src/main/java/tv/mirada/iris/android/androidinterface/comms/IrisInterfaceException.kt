package tv.mirada.iris.android.androidinterface.comms

/**
 * A failure in the platform interface; the cause tells what went wrong (an IOException for the
 * network).
 */
class IrisInterfaceException(message: String?, cause: Throwable?) : RuntimeException(message, cause)
