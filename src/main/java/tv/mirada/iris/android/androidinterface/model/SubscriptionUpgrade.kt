package tv.mirada.iris.android.androidinterface.model

/**
 * Outcome of an upgrade request; message is the backend's text, if any.
 */
class SubscriptionUpgrade(
    val isSuccessful: Boolean,
    val message: String?
) {
    /** The platform made the upgrade. */
    val allowed: Boolean
        get() = isSuccessful
}
