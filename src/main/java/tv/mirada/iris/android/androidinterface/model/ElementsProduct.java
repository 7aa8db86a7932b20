/*
 * Holds one purchasable offer as an immutable record: its kind, its purchase window, how it is
 * paid for, its price and image, and the core packages it belongs to.
 */
package tv.mirada.iris.android.androidinterface.model;

import java.util.Date;
import java.util.List;

public class ElementsProduct {
    public final Type type;
    public final String id;
    /**
     * Either end of the purchase window may be null, and nothing here checks that the start comes
     * before the end.
     */
    public final Date purchaseWindowStart;
    public final Date purchaseWindowEnd;
    public final CommercialModel commercialModel;
    public final Integer coreServiceId;
    /**
     * Boxed, so a product may carry no price at all.
     */
    public final Integer price;
    public final URLImageLocator image;
    public final List<ElementsCorePackage> corePackages;
    public final boolean hideLogo;

    public ElementsProduct(Type type, String id, Date purchaseWindowStart, Date purchaseWindowEnd,
            CommercialModel commercialModel, Integer coreServiceId, Integer price,
            URLImageLocator image, List<ElementsCorePackage> corePackages, boolean hideLogo) {
        this.type = type;
        this.id = id;
        this.purchaseWindowStart = purchaseWindowStart;
        this.purchaseWindowEnd = purchaseWindowEnd;
        this.commercialModel = commercialModel;
        this.coreServiceId = coreServiceId;
        this.price = price;
        this.image = image;
        this.corePackages = corePackages;
        this.hideLogo = hideLogo;
    }

    /** What the product sells: a title, a package or a pay-per-view event. */
    public enum Type {
        VOD, PACKAGE, PPV
    }

    /** How it is paid for: rented for a time or subscribed to. */
    public enum CommercialModel {
        RENTAL, SUBSCRIPTION
    }
}
