package tv.mirada.iris.android.androidinterface.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A purchasable offer for a content, package or service. price, rentalPeriod, duration and
 * validityPeriod are kept as text; getPrice() reads the price as a number.
 *
 * id is the catalogue id that the mappers fill in; productId and companyId are the ids that a
 * purchase is made and matched with.
 */
public class Product implements Serializable {
    public String id;
    public String productId;
    public String companyId;
    public String name;
    public String localizedName;
    public String description;
    public String system;
    public String type;
    public String productType;
    public String offerType;
    public String purchaseType;
    public String contentType;
    public String serviceType;
    public String commercialModel;
    public String price;
    public String rentalPeriod;
    public String viewPeriod;
    public String duration;
    public String validityPeriod;
    public Date validityUnit;
    public Date validFrom;
    public Date validTo;
    public Date purchaseWindowStart;
    public Date purchaseWindowEnd;
    public CoreService coreService;
    public Voucher voucher;
    /**
     * Details of the subscription behind a subscription product; only its presence is read.
     */
    public Object subscriptionDetails;
    public Boolean isDownloadable;
    public boolean isEntitled;
    public boolean available;

    public Product() {
    }

    /**
     * The price as a number, 0 when it is missing or not a number. For example "4.99" gives 4.99.
     */
    public double getPrice() {
        if (price == null) {
            return 0;
        }
        try {
            return Double.parseDouble(price.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The core service of a subscription product; the same object as coreService.
     */
    public CoreService getService() {
        return coreService;
    }

    /**
     * True while the current time lies between validFrom and validTo. A missing bound does not
     * limit.
     */
    public boolean isValid() {
        return isNowBetween(validFrom, validTo);
    }

    /**
     * True while the current time lies inside the purchase window. A missing bound does not limit.
     */
    public boolean isPurchasable() {
        return isNowBetween(purchaseWindowStart, purchaseWindowEnd);
    }

    private static boolean isNowBetween(Date start, Date end) {
        long now = System.currentTimeMillis();
        return (start == null || start.getTime() <= now) && (end == null || now <= end.getTime());
    }
}
