package tv.mirada.iris.android.androidinterface.comms

import tv.mirada.iris.android.androidinterface.model.Purchase

/**
 * The user's purchases; null purchases means the user has none.
 */
class PurchaseFilterResponse : GenericResponse() {

    @JvmField
    var purchases: ArrayList<Purchase>? = null
}
