package tv.mirada.iris.android.androidcomponents.utility;

import android.content.Context;

import java.util.List;

import tv.mirada.iris.android.androidinterface.model.Content;
import tv.mirada.iris.android.androidinterface.model.ContentDelivery;
import tv.mirada.iris.android.androidinterface.model.ImageLocator;
import tv.mirada.iris.android.androidinterface.model.Images;
import tv.mirada.iris.android.androidinterface.model.Product;
import tv.mirada.iris.android.androidinterface.model.VODProgramme;
import tv.mirada.iris.android.inspire.izzigo.R;
import tv.mirada.iris.android.shared.consumable.ConsumableModule;
import tv.mirada.iris.android.shared.image.ProductImages;

/**
 * Picks the picture shown for consumable (purchasable) deliveries.
 */
public final class ConsumableHelper {

    private ConsumableHelper() {
    }

    /**
     * The images of the first delivery that has some: the logo of a subscription it is offered
     * through, else its own poster. Null when none of them has an image.
     */
    public static ProductImages getProductImages(List<VODProgramme> deliveries) {
        if (deliveries == null) {
            return null;
        }
        for (VODProgramme delivery : deliveries) {
            ProductImages images = getImages(delivery != null ? delivery.content : null, delivery, null);
            if (images != null) {
                return images;
            }
        }
        return null;
    }

    /**
     * The images of one delivery of [content]: the logo of a subscription the delivery is offered
     * through (subscription placeholder), else the delivery's or the content's poster (VOD
     * placeholder). Null when there is no image.
     */
    public static ProductImages getImages(Content content, ContentDelivery delivery, Context context) {
        for (Product product : ConsumableModule.getProducts(delivery)) {
            if (ConsumableModule.isSubscription(product)) {
                ImageLocator logo = ConsumableModule.getLogoLocator(product);
                if (logo != null) {
                    ProductImages images = new ProductImages();
                    images.placeholderResId = R.drawable.generic_subscription_channel_logo;
                    images.imageUrl = logo;
                    return images;
                }
            }
        }
        Images source = delivery != null && delivery.images != null ? delivery.images
                : content != null ? content.images : null;
        ImageLocator poster = source != null ? source.getTemplateLocator(Images.Type.POSTER) : null;
        if (poster == null) {
            return null;
        }
        ProductImages images = new ProductImages();
        images.placeholderResId = R.drawable.icon_vod;
        images.imageUrl = poster;
        return images;
    }
}
