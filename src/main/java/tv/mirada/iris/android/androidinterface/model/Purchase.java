package tv.mirada.iris.android.androidinterface.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A purchase of a product. The short field names are the keys of the stored and transferred
 * form: sys system, purId purchase id, typ type, dat purchase date, cst and cet content start and
 * end, ext external id, eve the event, vod the programme, pac the package.
 *
 * Several values are also read under other names: prdId is productId; sta and start are
 * startDate; end, expiryDate and expirationDate are endDate; pri is price; cpac is corePackage;
 * primaryDelivery and delivery are eve; secondaryDelivery and extraDelivery are vod; packageItem
 * and pack are pac.
 *
 * Parental control follows the purchased delivery: the event, or else the programme.
 */
public class Purchase implements Serializable, ParentalControlBlockable {
    public String username;
    public String sys;
    public String purId;
    public String productId;
    public String typ;
    public Date dat;
    public Date startDate;
    public Date endDate;
    public Date cst;
    public Date cet;
    public String price;
    public String ext;
    public Event eve;
    public VODProgramme vod;
    public Package pac;
    public CorePackage corePackage;
    public String voucherPrice;

    public Purchase() {
    }

    public String getPrdId() {
        return productId;
    }

    public void setPrdId(String prdId) {
        this.productId = prdId;
    }

    public Date getSta() {
        return startDate;
    }

    public void setSta(Date sta) {
        this.startDate = sta;
    }

    public Date getStart() {
        return startDate;
    }

    public Date getEnd() {
        return endDate;
    }

    public void setEnd(Date end) {
        this.endDate = end;
    }

    public Date getExpiryDate() {
        return endDate;
    }

    public Date getExpirationDate() {
        return endDate;
    }

    /**
     * The end date once it has passed, otherwise null. An end date equal to the current time
     * counts as passed.
     */
    public Date getExpiredAt() {
        Date end = endDate;
        return end != null && end.getTime() <= System.currentTimeMillis() ? end : null;
    }

    public String getPri() {
        return price;
    }

    public void setPri(String pri) {
        this.price = pri;
    }

    public CorePackage getCpac() {
        return corePackage;
    }

    public void setCpac(CorePackage cpac) {
        this.corePackage = cpac;
    }

    public Event getPrimaryDelivery() {
        return eve;
    }

    public Event getDelivery() {
        return eve;
    }

    public VODProgramme getSecondaryDelivery() {
        return vod;
    }

    public VODProgramme getExtraDelivery() {
        return vod;
    }

    public Package getPackageItem() {
        return pac;
    }

    public Package getPack() {
        return pac;
    }

    private ContentDelivery purchasedDelivery() {
        return eve != null ? eve : vod;
    }

    @Override
    public String getTitle() {
        ContentDelivery delivery = purchasedDelivery();
        return delivery != null ? delivery.getTitle() : null;
    }

    @Override
    public Integer getSortOrder() {
        ContentDelivery delivery = purchasedDelivery();
        return delivery != null ? delivery.getSortOrder() : null;
    }

    @Override
    public DeepLinkData getDeepLinkData() {
        ContentDelivery delivery = purchasedDelivery();
        return delivery != null ? delivery.getDeepLinkData() : null;
    }

    @Override
    public Boolean isBlocked() {
        ContentDelivery delivery = purchasedDelivery();
        return delivery != null ? delivery.isBlocked() : null;
    }
}
