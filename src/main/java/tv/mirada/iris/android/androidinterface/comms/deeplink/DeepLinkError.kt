package tv.mirada.iris.android.androidinterface.comms.deeplink

/**
 * Why a deep link could not be resolved.
 */
enum class DeepLinkError {
    GENERIC_ERROR
}
