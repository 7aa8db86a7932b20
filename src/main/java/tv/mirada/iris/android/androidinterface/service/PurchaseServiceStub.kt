/*
 * Supplies a purchase repository that owns nothing: every lookup returns null, ownership and usage
 * checks return false, lists come back empty and applying a voucher fails with
 * PurchaseError.GENERIC_ERROR. The purchases updater is ignored, so no purchase change ever
 * reaches this class.
 */
package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidcomponents.localnetwork.LocalNetworkDevicePurchasesUpdater
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.purchases.PurchaseError
import tv.mirada.iris.android.androidinterface.model.CorePackage
import tv.mirada.iris.android.androidinterface.model.CoreService
import tv.mirada.iris.android.androidinterface.model.ElementsCorePackage
import tv.mirada.iris.android.androidinterface.model.Product
import tv.mirada.iris.android.androidinterface.model.Purchase

class PurchaseServiceStub : Service("PurchaseServiceStub", 0), PurchaseRepository {

    override fun setPurchasesUpdater(updater: LocalNetworkDevicePurchasesUpdater) {}

    /**
     * An empty string rather than null, so callers needing a non-null store id still get one.
     */
    override fun getStoreId(): String = ""

    /**
     * A new list on each call, so changes a caller makes to it never show up in later results.
     */
    override fun getPurchases(): ArrayList<Purchase> = ArrayList(emptyList<Purchase>())

    override fun isPackagePurchased(corePackage: CorePackage): Boolean = false

    override fun isElementsPackagePurchased(ecp: ElementsCorePackage): Boolean = false

    override fun getServicePurchase(svc: CoreService): Purchase? = null

    override fun getProductPurchase(product: Product): Purchase? = null

    override fun getPurchasedProducts(): ArrayList<Product> = ArrayList(emptyList<Product>())

    override fun getPackagePurchase(cp: CorePackage): Purchase? = null

    override fun findPurchase(cps: List<CorePackage>): Purchase? = null

    override fun findPurchaseForPackages(cps: List<CorePackage>): Purchase? = null

    /**
     * No purchase is ever usable, and no ServiceException is thrown.
     */
    override fun canUsePurchase(purchase: Purchase): Boolean = false

    /**
     * Purchasing and restoring both report failure without doing anything.
     */
    override fun purchaseProduct(product: Product, productID: String, restore: Boolean): Boolean = false

    /**
     * The result carries GENERIC_ERROR and no value whatever token, pin or shop id is given.
     */
    override fun applyVoucher(
        token: String,
        pin: String,
        shopId: String
    ): Result<PurchaseError, Unit> = Result(PurchaseError.GENERIC_ERROR, null)
}
