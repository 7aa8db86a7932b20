package tv.mirada.iris.android.androidinterface.comms

/**
 * A platform reply that could not be turned into the app's model.
 */
class ParseException @JvmOverloads constructor(message: String?, cause: Throwable? = null) : Exception(message, cause)
