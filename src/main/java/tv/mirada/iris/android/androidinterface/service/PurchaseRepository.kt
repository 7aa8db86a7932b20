package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidcomponents.localnetwork.LocalNetworkDevicePurchasesUpdater
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.purchases.PurchaseError
import tv.mirada.iris.android.androidinterface.model.CorePackage
import tv.mirada.iris.android.androidinterface.model.CoreService
import tv.mirada.iris.android.androidinterface.model.ElementsCorePackage
import tv.mirada.iris.android.androidinterface.model.Product
import tv.mirada.iris.android.androidinterface.model.Purchase

/**
 * The PurchaseRepository allows querying the user's purchases.
 */
interface PurchaseRepository {

    /**
     * Set the purchases updater.
     *
     * @param updater The updater handler function.
     */
    fun setPurchasesUpdater(updater: LocalNetworkDevicePurchasesUpdater)

    /**
     * Add interface listener to this service.
     *
     * @param l     Listeners to add
     * @return true if the listener was added, false otherwise.
     */
    fun addListener(l: ServiceListener): Boolean

    /**
     * Remove interface listener to this service.
     *
     * @param l     Listeners to remove
     */
    fun removeListener(l: ServiceListener)

    /**
     * Store id to identify the app version when querying purchases.
     *
     * @return the name of the platform
     */
    fun getStoreId(): String

    /**
     * Get all the user's purchases.
     *
     * @see Purchase
     *
     * @return The user's purchases or empty list
     */
    fun getPurchases(): ArrayList<Purchase>

    /**
     * Determine if the given package has been purchased.
     *
     * @param cp The package to check
     * @return true if the package has been purchased
     */
    fun isPackagePurchased(cp: CorePackage): Boolean

    /**
     * Determine if the given Elements package has been purchased.
     *
     * @param ecp The Elements package to check
     * @return true if the package has been purchased
     */
    fun isElementsPackagePurchased(ecp: ElementsCorePackage): Boolean

    /**
     * Get the purchase by service.
     *
     * @param svc for which to query the purchase details.
     *
     * @return the purchase or null
     */
    fun getServicePurchase(svc: CoreService): Purchase?

    /**
     * Get the purchase by product.
     *
     * @param p for which to query the purchase details.
     *
     * @return the purchase or null
     */
    fun getProductPurchase(p: Product): Purchase?

    /**
     * Return list of locally purchased products.
     *
     * @return The user's products or empty list
     */
    fun getPurchasedProducts(): ArrayList<Product>

    /**
     * Get the purchase by package.
     *
     * @param cp for which to query the purchase details.
     *
     * @return the purchase or null
     */
    fun getPackagePurchase(cp: CorePackage): Purchase?

    /**
     * Find a purchase for a list of packages.
     *
     * @param cps The packages to check
     *
     * @return A matching purchase or null if not found
     */
    fun findPurchase(cps: List<CorePackage>): Purchase?

    /**
     * Find a purchase for a list of packages.
     *
     * @param cps The packages to check
     *
     * @return A matching purchase or null if not found
     */
    fun findPurchaseForPackages(cps: List<CorePackage>): Purchase?

    /**
     * @param p  Purchase for which the time window should be checked
     *
     * @return true if the purchase is active
     */
    @Throws(ServiceException::class)
    fun canUsePurchase(p: Purchase): Boolean

    /**
     * Purchase the product or restore previous purchases.
     *
     * @param product     Product to request purchase for.
     * @param productID   The product ID.
     * @param restore     If true, then instead of initiating a purchase, the user's previous purchases are restored
     *
     * @return true if the purchase was successful or previously done (and restored)
     */
    @Throws(ServiceException::class)
    fun purchaseProduct(product: Product, productID: String, restore: Boolean): Boolean

    /**
     * Apply a voucher to user's account.
     *
     * @param token The voucher code
     * @param pin   The pin associated with the voucher
     * @param shopId The ID of the vendor where the voucher was purchased
     *
     * @return The result of the operation
     */
    fun applyVoucher(token:String, pin:String, shopId:String): Result<PurchaseError, Unit>

    /**
     * An empty companion object still lets extension functions be declared on
     * PurchaseRepository.Companion and called through the interface name.
     */
    companion object

    /**
     * Interface to get notified when the purchases have changed.
     */
    interface PurchasesChangedMessageSender {
        /**
         * Called when the purchases have changed.
         */
        fun onPurchasesChanged()
    }

}
