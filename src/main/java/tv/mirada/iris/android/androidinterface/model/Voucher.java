package tv.mirada.iris.android.androidinterface.model;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * A purchase voucher. price is the discounted price as text, in hundredths, for example "299".
 * code is the voucher code sent with a purchase; it is not part of the stored form, stays null
 * until set and is left out of equality, which compares every other field.
 */
public class Voucher implements Serializable {
    public final String id;
    public final String price;
    public final Integer discount;
    public final String productId;
    public final String description;
    public final String contentTitleRedeemed;
    public final Date expirationTime;
    public final Date redemptionTime;
    public final Integer quantity;
    public String code;

    public Voucher(String id, String price, Integer discount, String productId, String description,
                   String contentTitleRedeemed, Date expirationTime, Date redemptionTime,
                   Integer quantity) {
        this.id = id;
        this.price = price;
        this.discount = discount;
        this.productId = productId;
        this.description = description;
        this.contentTitleRedeemed = contentTitleRedeemed;
        this.expirationTime = expirationTime;
        this.redemptionTime = redemptionTime;
        this.quantity = quantity;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Voucher that = (Voucher) o;
        return Objects.equals(id, that.id)
                && Objects.equals(price, that.price)
                && Objects.equals(discount, that.discount)
                && Objects.equals(productId, that.productId)
                && Objects.equals(description, that.description)
                && Objects.equals(contentTitleRedeemed, that.contentTitleRedeemed)
                && Objects.equals(expirationTime, that.expirationTime)
                && Objects.equals(redemptionTime, that.redemptionTime)
                && Objects.equals(quantity, that.quantity);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, price, discount, productId, description, contentTitleRedeemed,
                expirationTime, redemptionTime, quantity);
    }
}
