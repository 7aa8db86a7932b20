/*
 * Caches the current user's purchases in purchaseList, persists them to
 * "purchase-service-cache-file", and answers ownership queries for products, packages and services
 * from that cache. When an update map carries a PURCHASE_LIST module, the module is stored in
 * pendingModule and refreshTask is queued on the background task service. refreshPurchases fetches
 * the list, derives tierPackageCode, writes the cache, reports pendingModule back to the updater
 * and posts notifications. Creating a purchase queues the same task. Most reads and writes of the
 * cached list hold the purchaseList lock, and a user-service notification of type 400 wipes the
 * cache.
 */
package tv.mirada.iris.android.androidinterface.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

import tv.mirada.iris.android.androidcomponents.localnetwork.LocalNetworkDevicePurchasesUpdater;
import tv.mirada.iris.android.androidinterface.MiradaExecutor;
import tv.mirada.iris.android.androidinterface.comms.PurchaseFilterResponse;
import tv.mirada.iris.android.androidinterface.comms.Result;
import tv.mirada.iris.android.androidinterface.comms.purchases.PurchasesApiClient;
import tv.mirada.iris.android.androidinterface.model.CorePackage;
import tv.mirada.iris.android.androidinterface.model.CoreService;
import tv.mirada.iris.android.androidinterface.model.ElementsCorePackage;
import tv.mirada.iris.android.androidinterface.model.Module;
import tv.mirada.iris.android.androidinterface.model.PackageLevelType;
import tv.mirada.iris.android.androidinterface.model.Product;
import tv.mirada.iris.android.androidinterface.model.Purchase;
import tv.mirada.iris.android.androidinterface.model.PurchaseList;
import tv.mirada.iris.android.androidinterface.model.User;
import tv.mirada.iris.android.androidinterface.model.Voucher;
import tv.mirada.iris.domain.ValidateSubscriberPinUseCase;

import unnamed.PurchaseRefreshTask;

public class PurchaseService extends Service
        implements PurchaseRepository,
        ServiceListener,
        DataSourceObserver,
        RetrofitService {
    /**
     * Starts as a no-op updater that setPollingService replaces, so updateKey calls made before
     * then have no effect.
     */
    public DataSourceUpdater dataSourceUpdater = new NullDataSourceUpdater();
    /**
     * Volatile because update stores it while refreshPurchases reads and clears it, possibly on
     * different threads.
     */
    public volatile Module pendingModule;

    /**
     * Store id of the active tier package, set by updateTierPackageCode and null until a tier
     * purchase is found; the isPackagePurchased checks compare package store ids against it.
     */
    public String tierPackageCode;

    public final BackgroundTasksService backgroundTasksService;
    public final MiradaExecutor executor;

    public final UserService userService;
    public final PurchaseDataSource purchaseDataSource;
    public final DataStorageService dataStorageService;

    public PurchasesChangedMessageSender purchasesChangedListener;

    public final PurchaseList purchaseList = new PurchaseList();
    public final PurchaseRefreshTask refreshTask = new PurchaseRefreshTask(this, 6);

    public PurchaseService(BackgroundTasksService backgroundTasksService,
                           UserService userService,
                           DataStorageService dataStorageService,
                           DeviceRepository purchasesChangedListener,
                           PurchasesApiClient purchaseDataSource,
                           BackgroundTasksService executor) {
        super("PurchaseService", 0);
        this.backgroundTasksService = backgroundTasksService;
        this.userService = userService;
        // Registering here means onNotification receives the user service's notifications from
        // construction on.
        userService.addListener(this);
        this.dataStorageService = dataStorageService;
        this.purchasesChangedListener = purchasesChangedListener;
        this.purchaseDataSource = purchaseDataSource;
        this.executor = executor;
    }

    @Override
    public final void clearData() {
        // The list is cleared and the cache file deleted under one lock, so no lookup runs between
        // the two steps; afterwards the updater is asked to fetch the list again.
        synchronized (purchaseList) {
            purchaseList.purchases.clear();
            dataStorageService.deleteFile("purchase-service-cache-file");
        }
        dataSourceUpdater.updateKey("PURCHASE_LIST");
    }

    @Override
    public final void setPurchasesUpdater(LocalNetworkDevicePurchasesUpdater listener) {
        purchasesChangedListener = listener;
    }

    @Override
    public final void setPollingService(UnifiedPollingService updater) {
        dataSourceUpdater = updater;
    }

    @Override
    public final void update(Map updaterMap) {
        Module module = (Module)updaterMap.get("PURCHASE_LIST");
        // Both a PURCHASE_LIST module and a task service are required; otherwise the map is
        // ignored.
        if (module != null && backgroundTasksService != null) {
            pendingModule = module;
            backgroundTasksService.execute(refreshTask);
        }
    }

    @Override
    public final void setBaseUrl(String url) {
        purchaseDataSource.setBaseUrl(url);
    }

    public final void refreshPurchases() {
        // Without a current user nothing is fetched and the cache is left as it is.
        if (userService != null && userService.currentUser != null) {
            // The lock is held across the network fetch, so every lookup that synchronizes on
            // purchaseList waits until the refresh finishes.
            synchronized (purchaseList) {
                try {
                    // Fetches the user's current purchases with both group and historic purchases
                    // excluded.
                    Result purchaseResult = purchaseDataSource.fetchPurchases(userService.currentUser.id, false, false);
                    Object response;
                    if (purchaseResult.isSuccess() && (response = purchaseResult.data) != null) {
                        ArrayList purchases = ((PurchaseFilterResponse)response).purchases;
                        // A successful response without a purchase list empties the cache rather
                        // than keeping the old entries.
                        if (purchases == null) {
                            purchaseList.purchases.clear();
                        } else {
                            purchaseList.purchases = purchases;
                        }

                        // The tier code is derived before the list is written, and pendingModule
                        // is reported only after the write call returns.
                        updateTierPackageCode();

                        dataStorageService.writeObject(purchaseList.purchases, "purchase-service-cache-file");
                        if (pendingModule != null) {
                            dataSourceUpdater.updateModule("PURCHASE_LIST", pendingModule);
                            pendingModule = null;
                        }

                        // Each successful refresh posts two notifications: type 100, then type 0.
                        postNotification(new ServiceNotification(this, 100));
                        postNotification(new ServiceNotification(this, 0));
                    } else {
                        throw new ServiceException("Error: " + purchaseResult.error);
                    }
                } catch (Throwable e) {
                    // Any failure, including an unsuccessful result or one with no data, asks the
                    // updater to update PURCHASE_LIST again before rethrow passes the error on;
                    // pendingModule is kept for the next refresh.
                    dataSourceUpdater.updateKey("PURCHASE_LIST");
                    rethrow(e);
                    throw null;
                }
            }

        }
    }

    /**
     * Picks the first TIER purchase in list order that has a store id and no end date. Example:
     * [TIER with an end date, TIER "B" without one, TIER "C" without one] gives "B". When nothing
     * qualifies, or the list is null or empty, tierPackageCode keeps its previous value.
     */
    public final void updateTierPackageCode() {
        ArrayList purchases = purchaseList.purchases;
        if (CollectionUtils.isEmpty(purchases)) {
            return;
        }

        for (Purchase purchase : (ArrayList<Purchase>) purchases) {
            CorePackage purchasePackage;
            if (purchase == null) {
                purchasePackage = null;
            } else {
                purchasePackage = purchase.corePackage;
            }

            boolean isTier = purchasePackage != null
                    && purchasePackage.levelType == PackageLevelType.TIER;
            if (isTier) {
                String packageCode = purchasePackage.storeId;
                // purchase is non-null here, because purchasePackage is only set from a non-null
                // purchase.
                if (packageCode != null && purchase.endDate == null) {
                    tierPackageCode = packageCode;
                    break;
                }
            }
        }
    }

    @Override
    public final Result applyVoucher(String productId, String companyId, String voucher) {
        // Requires a current user; the creation Result is returned as it is.
        String userId = userService.currentUser.id;
        Result purchaseCreateResult = purchaseDataSource.createPurchase(userId, productId, companyId, voucher);
        // The refresh is queued and the listener is told of a change whether or not creation
        // succeeded.
        backgroundTasksService.execute(refreshTask);
        if (purchasesChangedListener != null) {
            purchasesChangedListener.onPurchasesChanged();
        }

        return purchaseCreateResult;
    }

    @Override
    public final boolean purchaseProduct(Product product, String pin, boolean validatePin) throws ServiceException {
        if (userService != null) {
            synchronized (purchaseList) {
                // A logged-out user gets false before any PIN check or request is made.
                if (!userService.isLoggedIn()) {
                    return false;
                }

                // An invalid PIN raises ServiceException with code 30, and no purchase is
                // attempted; when validatePin is false, the pin is not looked at.
                if (validatePin && !(new ValidateSubscriberPinUseCase(userService)).isPinValid(pin)) {
                    throw new ServiceException(30, null);
                }

                // The voucher is optional: a product without one sends a null voucher code.
                Voucher voucher = product.voucher;
                String voucherCode;
                if (voucher != null) {
                    voucherCode = voucher.code;
                } else {
                    voucherCode = null;
                }

                Result purchaseCreateResult = purchaseDataSource.createPurchase(userService.currentUser.id,
                        product.productId,
                        product.companyId,
                        voucherCode);
                // The refresh is queued even when creation fails, but the listener is told only on
                // success.
                backgroundTasksService.execute(refreshTask);
                if (purchaseCreateResult.isSuccess()) {
                    if (purchasesChangedListener != null) {
                        purchasesChangedListener.onPurchasesChanged();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final Purchase getProductPurchase(Product product) {
        // Wraps the single product in a list so that the product-id matching in
        // findPurchaseForPackages is reused.
        ArrayList products = new ArrayList();
        products.add(product);
        return findPurchaseForPackages(products);
    }

    @Override
    public final Purchase getPackagePurchase(CorePackage performancePackage) {
        if (performancePackage == null) {
            return null;
        }
        long currentTime = System.currentTimeMillis();
        synchronized (purchaseList) {
            for (Purchase purchase : (ArrayList<Purchase>) purchaseList.purchases) {
                // A purchase must match the package, must not have ended by isPurchaseStarted, and
                // the requested package must pass isPackagePurchased; a purchase whose start date
                // is still ahead is then skipped. Example with now at 5000: start 6000 is skipped,
                // start 4000 with end 9000 is returned, and end 5000 counts as ended.
                if (purchase != null
                        && performancePackage.equals(purchase.corePackage)
                        && !isPurchaseStarted(purchase, currentTime)
                        && isPackagePurchased(performancePackage)) {
                    Date startDate = purchase.startDate;
                    if (startDate != null && currentTime < startDate.getTime()) {
                        continue;
                    }
                    return purchase;
                }
            }
            return null;
        }
    }

    @Override
    public final Purchase findPurchase(List performancePackages) {
        // Returns the purchase for the first package in list order that has one; if no package is
        // owned, the result is null.
        for (CorePackage performancePackage : (List<CorePackage>) performancePackages) {
            if (getPackagePurchase(performancePackage) != null) {
                return getPackagePurchase(performancePackage);
            }
        }
        return null;
    }

    @Override
    public final Purchase findPurchaseForPackages(List purchaseItems) {
        long currentTime = System.currentTimeMillis();
        if (userService != null) {
            synchronized (purchaseList) {
                // Returns null when logged out. Otherwise it returns the first cached purchase, in
                // list order, whose product id equals any requested product's id and that has not
                // ended; unlike getPackagePurchase, the start date is not checked.
                if (userService.isLoggedIn()) {
                    for (Purchase purchase : (ArrayList<Purchase>) purchaseList.purchases) {
                        for (Product product : (List<Product>) purchaseItems) {
                            if (product.productId.equals(purchase.productId)
                                    && !isPurchaseStarted(purchase, currentTime)) {
                                return purchase;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public final ArrayList getPurchases() {
        try {
            // Unlike refreshPurchases, this call includes historic purchases and neither reads nor
            // updates the cache; after checkResponse, the list is returned straight from the
            // response.
            Result purchaseResult = purchaseDataSource.fetchPurchases(userService.currentUser.id, false, true);
            if (purchaseResult.isSuccess() && purchaseResult.data != null) {
                PurchaseFilterResponse response = (PurchaseFilterResponse)purchaseResult.data;
                checkResponse(response, "Failed to retrieve historic purchases");
                return response.purchases;
            } else {
                throw new ServiceException("Error: " + purchaseResult.error);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            rethrow(e);
            throw null;
        }
    }

    @Override
    public final ArrayList getPurchasedProducts() {
        // Returns the cached list object itself, without taking the lock.
        return purchaseList.purchases;
    }

    @Override
    public final boolean canUsePurchase(Purchase purchase) {
        User currentUser = userService.currentUser;
        String userId = null;
        if (currentUser != null) {
            userId = currentUser.id;
        }

        // With no current user or no user id, the answer is false and no validation runs;
        // otherwise the result of PurchaseValidationTask.execute is read as a Boolean, and true
        // allows use.
        if (userId != null) {
            Object validationResult;
            try {
                validationResult = new PurchaseValidationTask(this, userId, purchase).execute();
            } catch (Throwable e) {
                e.printStackTrace();
                rethrow(e);
                throw null;
            }
            if ((Boolean) validationResult) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void loadFromCache() {
        ArrayList purchases = (ArrayList)dataStorageService.readObject("purchase-service-cache-file");
        // When a cache is found, it is restored and tierPackageCode is derived again, since that
        // code is not stored itself; when none is found, the updater is asked to fetch the list.
        if (purchases != null) {
            purchaseList.purchases = purchases;
            updateTierPackageCode();
        } else {
            dataSourceUpdater.updateKey("PURCHASE_LIST");
        }
    }

    @Override
    public final String getStoreId() {
        return tierPackageCode;
    }

    @Override
    public final void onNotification(ServiceNotification notification) {
        // Type 400 from the user service wipes the cached purchases and, through clearData, asks
        // for them to be fetched again.
        if (notification.type == 400) {
            clearData();
        }

    }

    @Override
    public final boolean isPackagePurchased(CorePackage corePackage) {
        // A package without a store id counts as purchased; otherwise its store id must equal
        // tierPackageCode. Example: with tierPackageCode "A", storeId "A" gives true and "B" gives
        // false; with tierPackageCode null, any non-null storeId gives false.
        if (corePackage.storeId == null) {
            return true;
        } else {
            return Objects.equals(tierPackageCode, corePackage.storeId);
        }
    }

    @Override
    public final boolean isElementsPackagePurchased(ElementsCorePackage elementsCorePackage) {
        // Applies the same rule as isPackagePurchased to Elements packages.
        if (elementsCorePackage.storeId == null) {
            return true;
        } else {
            return tierPackageCode != null && tierPackageCode.equals(elementsCorePackage.storeId);
        }
    }

    @Override
    public final Set getSubscribedKeys() {
        return Collections.singleton("PURCHASE_LIST");
    }

    @Override
    public final Purchase getServicePurchase(CoreService service) {
        Purchase invalidPurchase = null;

        // Returns null when there is no service, no user service or no logged-in user, and also
        // when the service lists no packages.
        if (service == null || userService == null || !userService.isLoggedIn()) {
            return invalidPurchase;
        }

        List packages = service.packages;
        if (packages == null) {
            return invalidPurchase;
        }

        long currentTime = System.currentTimeMillis();
        synchronized (purchaseList) {
            for (Purchase purchase : (ArrayList<Purchase>) purchaseList.purchases) {
                if (purchase == null) {
                    continue;
                }

                CorePackage aPackage = purchase.corePackage;
                // Only ADDON purchases qualify, and only when the package is one of the service's
                // packages, passes isPackagePurchased, has not ended and has already started; the
                // first in list order is returned.
                if (aPackage != null
                        && aPackage.levelType == PackageLevelType.ADDON
                        && packages.contains(aPackage)
                        && isPackagePurchased(aPackage)
                        && !isPurchaseStarted(purchase, currentTime)) {

                    Date startDate = purchase.startDate;
                    if (startDate != null && currentTime < startDate.getTime()) {
                        continue;
                    }
                    return purchase;
                }
            }

            return invalidPurchase;
        }
    }

    /**
     * True only when endDate is set and is not after the timestamp, so callers negate it to keep
     * purchases that have not ended. Example: endDate 1000 with timestamp 1000 gives true, with
     * 999 gives false, and a null endDate always gives false; a null timestamp uses the current
     * time.
     */
    public static boolean isPurchaseStarted(Purchase purchase, Long currentTimestamp) {
        long ts = currentTimestamp != null ? currentTimestamp : System.currentTimeMillis();
        Date endDate = purchase.endDate;
        return endDate != null && endDate.getTime() <= ts;
    }

    public interface ServiceTask<T> {
    }

    public interface PurchaseDataSource extends RetrofitService {
        /**
         * The first flag chooses whether group purchases are included, and the second whether
         * historic purchases are included.
         */
        Result fetchPurchases(String userId, boolean includeGroupPurchases, boolean includeHistoricPurchases);
        Result createPurchase(String userId, String productId, String companyId, String voucher);
        Result fetchVoucher(String companyCode, String voucherCode);
    }
}
