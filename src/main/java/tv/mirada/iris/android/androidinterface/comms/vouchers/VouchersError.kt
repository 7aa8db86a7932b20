package tv.mirada.iris.android.androidinterface.comms.vouchers

/**
 * Why a vouchers request failed.
 */
enum class VouchersError {
    GENERIC_ERROR
}
