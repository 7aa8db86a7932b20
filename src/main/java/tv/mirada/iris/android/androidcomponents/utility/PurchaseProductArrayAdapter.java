/*
 * Renders each ProductDelivery row of a purchase dialog. getView reuses a ViewHolder kept as the
 * row's tag. For VOD deliveries it chooses a product or placeholder image. It builds the label
 * from product name, validity and price (voucher price first when present), or from 3D/HD/SD
 * labels when there is no product. It then sets up the audio and subtitle selectors and the audio
 * icon. Channel deliveries instead show the channel logo and name, and a start-date label, with
 * language and audio controls hidden. P and T serve only the unchecked casts of product and
 * delivery.
 */
package tv.mirada.iris.android.androidcomponents.utility;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import tv.mirada.iris.android.androidinterface.model.Channel;
import tv.mirada.iris.android.androidinterface.model.ContentDelivery;
import tv.mirada.iris.android.androidinterface.model.Images;
import tv.mirada.iris.android.androidinterface.model.Product;
import tv.mirada.iris.android.androidinterface.model.VODProgramme;
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface;
import tv.mirada.iris.android.inspire.izzigo.R;
import tv.mirada.iris.android.shared.consumable.ConsumableModule;
import tv.mirada.iris.android.shared.delivery.ProductDelivery;
import tv.mirada.iris.android.shared.image.ProductImages;
import tv.mirada.iris.android.shared.util.TimeUtil;
import tv.mirada.iris.uiframework.core.image.CoilRequestManager;
import tv.mirada.iris.uiframework.core.image.ImageDownloader;
import tv.mirada.iris.uiframework.utils.CoreDeliveryHelper;
import tv.mirada.iris.uiframework.utils.CoreUIHelperKt;

public class PurchaseProductArrayAdapter<P extends Product, T extends ContentDelivery> extends ArrayAdapter<ProductDelivery> {


    public PurchaseProductArrayAdapter(Context context, ArrayList<ProductDelivery> objects) {
        super(context, R.layout.package_list_item, objects);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // A fresh holder and layout are built when there is no recycled view or its tag was
        // cleared, which happens below for rows with an image URL.
        if (view == null || (holder = (ViewHolder) view.getTag()) == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(getContext()).inflate(R.layout.purchase_product_dialog_item, parent, false);
            holder.productName = (TextView) view.findViewById(R.id.product_name);
            holder.audioIcon = (ImageView) view.findViewById(R.id.product_audio);
            holder.languageView = view.findViewById(R.id.product_language);
            holder.languageIcon = (ImageView) view.findViewById(R.id.languageIcon);
            holder.languageText = (TextView) view.findViewById(R.id.languageText);
            holder.subtitleView = view.findViewById(R.id.product_subtitle);
            holder.subtitleIcon = (ImageView) view.findViewById(R.id.subtitleIcon);
            holder.subtitleText = (TextView) view.findViewById(R.id.subtitleText);
            holder.productImage = (ImageView) view.findViewById(R.id.product_image);
            holder.channelText = (TextView) view.findViewById(R.id.channelText);
            view.setTag(holder);
        }
        ProductDelivery pd = getItem(position);
        P product = (P) pd.product;

        final ImageView productImage = holder.productImage;
        final T delivery = (T) pd.contentDelivery;
        ProductImages images = null;
        // images stays null for non-VOD deliveries, and no product image is set for them here.
        if (delivery instanceof VODProgramme) {
            if (product == null) {
                ArrayList<Product> packages = ConsumableModule.getProducts(delivery);
                images = new ProductImages();
                images.placeholderResId = R.drawable.generic_subscription_channel_logo;
                // With no product, a single subscription package keeps the subscription logo. Any
                // other case, such as two packages, uses ConsumableHelper's images, falling back
                // to the VOD icon when those are null.
                if (packages.size() != 1 || !ConsumableModule.isSubscriptionPackage(packages.get(0))) {
                    if (null == (images = ConsumableHelper.getProductImages(Collections.singletonList((VODProgramme) delivery)))) {
                        images = new ProductImages();
                        images.placeholderResId = R.drawable.icon_vod;
                    }
                }
            } else {
                images = new ProductImages();
                // Subscriptions and priced, purchasable VOD rentals get the subscription logo plus
                // the product image URL. Everything else, such as a RENTAL/VOD product priced 0,
                // gets only the VOD icon.
                if (!ConsumableModule.isSubscription(product)
                        && !(product.offerType != null && product.contentType != null && product.offerType.equals(
                        "RENTAL") && product.contentType.equals(
                        "VOD") && product.getPrice() != 0 && product.isPurchasable())) {
                    images.placeholderResId = R.drawable.icon_vod;
                } else {
                    images.placeholderResId = R.drawable.generic_subscription_channel_logo;
                    images.imageUrl = ConsumableModule.getProductImage(product);
                }
            }
            UIHelperKt.setProductImage(images, productImage);
        }
        // Clearing the tag stops the holder from being reused, so a later getView on this view
        // inflates a new row.
        if (images != null && images.imageUrl != null)
            view.setTag(null);

        Resources resources = getContext().getResources();
        {
            StringBuilder productNameString = new StringBuilder();
            if (product != null) {
                StringBuilder purchaseNamePrice = new StringBuilder();
                purchaseNamePrice.append(resources.getString(R.string.purchase_product_for)).append(" ");
                String priceString = CoreDeliveryHelper.formatPrice(product.getPrice(), getContext());
                if (product.voucher == null) {
                    purchaseNamePrice.append(priceString);
                } else {
                    try {
                        // With a voucher, the label reads voucher price, then the original-price
                        // text. If voucher.price does not parse, the exception is swallowed and
                        // only the "for" prefix remains.
                        String voucherPriceString = CoreDeliveryHelper.formatPrice(Double.parseDouble(product.voucher.price), getContext());
                        purchaseNamePrice.append(voucherPriceString).append(" ");
                        purchaseNamePrice.append(getContext().getString(R.string.label_voucher_original_price, priceString));
                    } catch (Exception e) {
                    }
                }
                // Label order is name, validity text if non-empty, then the price part, each
                // joined by a space.
                productNameString = new StringBuilder(product.name);
                // A non-numeric validityPeriod throws NumberFormatException, which is not caught
                // here.
                String purchaseTimeDuration = DeliveryHelper.getPurchaseValidityText(Integer.parseInt(product.validityPeriod), product.validityUnit, getContext());
                if (!TextUtils.isEmpty(purchaseTimeDuration)) {
                    productNameString.append(" ").append(purchaseTimeDuration);
                }
                productNameString.append(" ").append(purchaseNamePrice);
                holder.productName.setText(productNameString.toString());
            } else {
                // With no product, a 3D HD delivery reads as the 3D label, a space, then the HD
                // label. Non-HD deliveries get the SD label instead.
                if (delivery.is3D) {
                    productNameString.append(resources.getString(R.string.label_3d)).append(" ");
                }
                if (delivery.hd) {
                    productNameString.append(resources.getString(R.string.label_hd));
                } else {
                    productNameString.append(resources.getString(R.string.label_sd));
                }
                holder.productName.setText(productNameString.toString());
            }
        }

        String voStr = resources.getString(R.string.language_vo);
        // Both selectors share the VO string. The flag is false for audio and true for subtitles.
        UIPopupHelperKt.setupLanguageSelector(holder.languageView, holder.languageText, holder.languageIcon, R.string.iris_audio_dialog_title,
                delivery.audioLanguages, false, voStr);
        UIPopupHelperKt.setupLanguageSelector(holder.subtitleView, holder.subtitleText, holder.subtitleIcon, R.string.iris_subtitle_dialog_title,
                delivery.subtitleLanguages, true, voStr);

        CoreUIHelperKt.setAudioIcon(holder.audioIcon, delivery);

        // Deliveries on a channel show the channel logo, name and start date
        if (delivery.channelId != null) {
            // Stays null if parsing fails, and then the label built above is kept.
            Date epgStartTime = null;
            Calendar cal = Calendar.getInstance();
            try {
                // The trailing Z is matched as a literal, and the platform's time zone id decides
                // how startTime is read.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
                TimeZone tz = TimeZone.getTimeZone(AndroidIrisInterface.irisPlatform.connectionSettings.timeZoneId);
                sdf.setTimeZone(tz);
                epgStartTime = sdf.parse(delivery.startTime);
                if (epgStartTime != null) {
                    cal.setTime(epgStartTime);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // If the channel is not found, the image and channel text are left as set above.
            Channel channel = AndroidIrisInterface.channelService.getCurrentChannelList().findChannelById(delivery.channelId);
            if (channel != null) {
                CoilRequestManager manager = ImageDownloader.with(getContext());
                // The channel logo loads into the same productImage, replacing any VOD image.
                manager.locator = channel.images.getTemplateLocator(Images.Type.LOGO);
                manager.setPlaceholderRes(R.drawable.generic_channel_logo);
                manager.display(productImage);
                holder.channelText.setText(channel.name);
            }
            if (epgStartTime != null) {
                String month = new SimpleDateFormat("MMMM", Locale.getDefault()).format(epgStartTime);
                int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
                // Days below 10 are zero-padded by string concatenation, so 5 becomes "05".
                String day = (dayOfMonth >= 10) ? String.valueOf(dayOfMonth) : (0 + String.valueOf(dayOfMonth));
                // The full month name is cut to three characters. For example, the 5th of March at
                // a formatted time of 20:30 reads "05 Mar 20:30".
                holder.productName.setText(day + " " + month.substring(0, 3) + " " + TimeUtil.formatTime(epgStartTime));
            }
            // Channel rows hide the language, subtitle and audio controls after they were set up
            // above.
            holder.languageView.setVisibility(View.GONE);
            holder.subtitleView.setVisibility(View.GONE);
            holder.languageView.setVisibility(View.GONE);
            holder.audioIcon.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById. It is stored as the row
     * view's tag.
     */
    public static class ViewHolder {
        public TextView channelText;
        public TextView productName;
        public ImageView audioIcon;
        public View languageView;
        public ImageView languageIcon;
        public TextView languageText;
        public View subtitleView;
        public ImageView subtitleIcon;
        public TextView subtitleText;
        public ImageView productImage;
    }
}
