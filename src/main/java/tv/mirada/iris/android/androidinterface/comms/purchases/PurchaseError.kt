package tv.mirada.iris.android.androidinterface.comms.purchases

/**
 * Why a purchase request failed.
 */
enum class PurchaseError {
    GENERIC_ERROR
}
