package tv.mirada.iris.android.shared.brireria.wrapper;

import tv.mirada.iris.android.androidinterface.model.ContentDelivery;
import tv.mirada.iris.android.androidinterface.model.Product;

/**
 * Plain holder for one purchase event; its public fields carry no validation of their own.
 */
public class PurchaseEventInfo
{
    /**
     * Information relative to the product purchased
     */
    public Product product;

    /**
     * Reference to the related purchase
     */
    public String purchaseReference;

    /**
     * The stream related to the purchase
     */
    public ContentDelivery delivery;

    /**
     * Subscription related to the purchase
     */
    public Subscription subscription;
}
