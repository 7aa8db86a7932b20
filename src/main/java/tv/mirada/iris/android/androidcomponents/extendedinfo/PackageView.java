/*
 * Shows one package: a background image, its name, a single purchase or price row and a grid of
 * content posters. The constructor inflates the layout and sizes the header, poster strip and grid
 * cells from the screen width and a poster aspect ratio. It also wires the grid to a
 * LikeThisArrayAdapter. bindPackage then fills the image, title and product row and starts
 * GetContents, which fetches content off the main thread and fills the adapter in onPostExecute.
 * Errors and content taps are reported through PackageViewListener when one is set.
 */
package tv.mirada.iris.android.androidcomponents.extendedinfo;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tv.mirada.iris.android.androidcomponents.utility.DeliveryHelper;
import tv.mirada.iris.android.androidinterface.model.Content;
import tv.mirada.iris.android.androidinterface.model.ContentList;
import tv.mirada.iris.android.androidinterface.model.DeliveryLimitParams;
import tv.mirada.iris.android.androidinterface.model.FilteredContentParams;
import tv.mirada.iris.android.androidinterface.model.Images;
import tv.mirada.iris.android.androidinterface.model.Product;
import tv.mirada.iris.android.androidinterface.model.Purchase;
import tv.mirada.iris.android.androidinterface.model.URLImageLocator;
import tv.mirada.iris.android.androidinterface.model.User;
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface;
import tv.mirada.iris.android.androidinterface.service.ContentService;
import tv.mirada.iris.android.androidinterface.service.ServiceException;
import tv.mirada.iris.android.inspire.izzigo.R;
import tv.mirada.iris.uiframework.core.image.CoilRequestManager;
import tv.mirada.iris.uiframework.core.image.ImageDownloader;
import tv.mirada.iris.uiframework.core.image.ImageHelper;
import tv.mirada.iris.uiframework.utils.CoreDeliveryHelper;
import tv.mirada.iris.uiframework.utils.CoreUIHelperKt;
import tv.mirada.iris.uiframework.utils.UIExtensionsKt;

public class PackageView extends LinearLayout implements AdapterView.OnItemClickListener {
    /**
     * Root of the inflated package_info layout; every child lookup in this class goes through it.
     */
    public final View contentView;
    /**
     * Null until setPackageViewListener is called; errors and content taps are dropped while it is
     * null.
     */
    public PackageViewListener packageViewListener = null;
    /**
     * Created once in the constructor with the computed cell size and reused for every bound
     * package.
     */
    public final LikeThisArrayAdapter likeThisAdapter;

    public PackageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.package_info, this);

        // inflate attaches the layout to this view, so the layout root is child 0 at this point.
        this.contentView = getChildAt(0);
        float xRatio;
        float yRatio;

        // A boolean resource picks the poster aspect ratio: 2:3 when it is set, 3:4 otherwise.
        if(this.getResources().getBoolean(R.bool.use_extended_info_poster_2_3_instead_4_3)) {
            /* 2:3 */
            xRatio = 2f;
            yRatio = 3f;
        }
        else {
            /* 3:4 */
            xRatio = 3f;
            yRatio = 4f;
        }

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        // width starts as a side margin of 5% of the screen width. height sizes the poster strip
        // as the space between the margins, times 1.2, divided by four posters' width-to-height
        // ratio. Example for a 1080 px screen at 2:3: margin 54, height (972 * 1.2) / (4 * 2/3) =
        // 437.
        int width = (int) (displayMetrics.widthPixels * 0.05f);
        int height = (int) ((((displayMetrics.widthPixels - (width * 2))*1.2f)/(4f*(xRatio/yRatio))));
        // titleMargin is 20 converted by toPixels with the display metrics; headerMargin is the
        // same conversion of 0.
        int headerMargin = UIExtensionsKt.toPixels(0, this.getResources().getDisplayMetrics());
        int titleMargin = UIExtensionsKt.toPixels(20, this.getResources().getDisplayMetrics());

        final LinearLayout box = this.contentView.findViewById(R.id.layoutHeader);
        if(box != null) {
            // The header and the poster strip must sit in a RelativeLayout, since their params are
            // cast to RelativeLayout.LayoutParams.
            RelativeLayout.LayoutParams position = (RelativeLayout.LayoutParams) box.getLayoutParams();
            position.leftMargin = width;
            position.rightMargin = width;
        }
        LinearLayout scrollView = this.contentView.findViewById(R.id.layoutPosters);
        if(scrollView != null) {
            RelativeLayout.LayoutParams scrollPosition = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
            scrollPosition.height = height;
            scrollPosition.leftMargin = width;
            scrollPosition.rightMargin = width;
        }

        // width is reused as the grid cell width: half the screen on mobile, otherwise a quarter
        // of the space between the margins. Example: 1080 px, not mobile, 2:3 gives width (1080 -
        // 108) / 4 = 243 and height 243 / (2/3) = 364.
        if(CoreUIHelperKt.isMobile()) {
            width = displayMetrics.widthPixels/2;
        } else {
            width = (displayMetrics.widthPixels - (width * 2));
            width = width / 4;
        }

        height = (int) (width / (xRatio/yRatio));

        ArrayList<Content> contents = new ArrayList<>();
        GridView likeThisGrid = this.contentView.findViewById(R.id.gridViewContents);
        // The adapter starts empty; GetContents fills it once content arrives.
        likeThisAdapter = new LikeThisArrayAdapter(this.getContext(), contents);
        likeThisAdapter.posterWidth = width;
        likeThisAdapter.posterHeight = height;

        likeThisGrid.setAdapter(likeThisAdapter);
        likeThisGrid.setOnItemClickListener(this);

        final TextView mainTitle = this.contentView.findViewById(R.id.textViewMainTitle);
        // The main title and the secondary title box must sit in a LinearLayout for these casts to
        // succeed.
        LinearLayout.LayoutParams mainTitlePosition = (LayoutParams) mainTitle.getLayoutParams();
        mainTitlePosition.bottomMargin = headerMargin;
        final RelativeLayout secondaryTitleBox = this.contentView.findViewById(R.id.layoutSecondaryTitle);
        if(secondaryTitleBox != null) {
            LinearLayout.LayoutParams secondaryTitlePosition = (LayoutParams) secondaryTitleBox.getLayoutParams();
            secondaryTitlePosition.bottomMargin = titleMargin;
        }
    }

    public void setPackageViewListener(PackageViewListener packageViewListener) {
        this.packageViewListener = packageViewListener;
    }

    /**
     * Writes into one product row tagged prod_text_view_1 inside product_list and inflates it only
     * when no row with that tag exists, so repeated calls overwrite the same row. text_a shows
     * productName when it is non-empty and is hidden otherwise, and text_b shows productMoney the
     * same way. The tick shows only when showTimeLeft is true, and the logo and separator are
     * always hidden.
     */
    public final void showProductInfo(boolean showTimeLeft, String productName,
                                 String productMoney) {
        ViewGroup productInfo = contentView.findViewById(R.id.product_list);

        ViewGroup productView = productInfo.findViewWithTag("prod_text_view_1");
        if (productView == null) {
            productView = (ViewGroup)LayoutInflater.from(this.getContext()).inflate(R.layout.extended_info_product_item, productInfo, false);
            productInfo.addView(productView);
            productView.setTag("prod_text_view_1");
        }
        productView.setVisibility(View.VISIBLE);

        ImageView logoImageView = productView.findViewById(R.id.extended_info_product_item_service_image);
        logoImageView.setVisibility(View.GONE);

        TextView textView = productView.findViewById(R.id.text_a);
        if (!TextUtils.isEmpty(null)) {
            textView.setText(null);
            textView.setVisibility(View.VISIBLE);
        }  else {
            textView.setText("");
            textView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(productName) && !TextUtils.isEmpty(null)) {
            textView.setText(String.format("%s %s", null, productName));
            textView.setVisibility(View.VISIBLE);
        }
        else if (!TextUtils.isEmpty(productName) && TextUtils.isEmpty(null) ) {
            textView.setText(productName);
            textView.setVisibility(View.VISIBLE);
        }

        TextView secondTextView = productView.findViewById(R.id.text_b);
        if (!TextUtils.isEmpty(productMoney)) {
            secondTextView.setText(productMoney);
            secondTextView.setVisibility(View.VISIBLE);
        }
        else {
            secondTextView.setText("");
            secondTextView.setVisibility(View.GONE);
        }

        View tickImageView = productView.findViewById(R.id.tick);
        tickImageView.setVisibility(showTimeLeft ? View.VISIBLE : View.GONE);

        View separatorImageView = productView.findViewById(R.id.separator);
        separatorImageView.setVisibility(View.GONE);

    }


    /**
     * pack must not be null because its images are read at once; purchase and product may be null
     * and are handled by showProducts.
     */
    public final void bindPackage(tv.mirada.iris.android.androidinterface.model.Package pack, Purchase purchase, Product product) {
        final Images packageImages = pack.images;
        View view = this.contentView;
        if (packageImages != null && view != null) {
            // The background falls back from the helper's BACKGROUND choice to an XL snapshot and
            // then an L snapshot; with none of these, the background view is left unchanged.
            URLImageLocator locator =
                    ImageHelper.getImageLocator(packageImages, Images.Type.BACKGROUND, this.getContext());
            if (locator == null) {
                locator = packageImages.getLocator(Images.Type.SNAPSHOT, Images.Size.XL);
            }
            if (locator == null) {
                locator = packageImages.getLocator(Images.Type.SNAPSHOT, Images.Size.L);
            }

            if (locator != null) {
                ImageView background = view.findViewById(R.id.cachedImageViewBackground);
                background.setScaleType(ImageView.ScaleType.CENTER_CROP);
                background.setVisibility(View.VISIBLE);
                CoilRequestManager builder = ImageDownloader.with(this.getContext());
                builder.locator = locator;
                builder.display(background);
            }
        }

        final TextView mainTitle = view.findViewById(R.id.textViewMainTitle);
        mainTitle.setText(pack.name);

        showProducts(purchase, product);

        // Each call starts a new GetContents task; the grid contents are replaced when its result
        // arrives.
        new GetContents().execute(pack);
    }


    /**
     * Clears product_list, so the showProductInfo call below inflates a fresh row. A purchase
     * takes precedence and shows the expires-in text from its end date with the tick. Otherwise a
     * product shows its formatted price without the tick, and with neither the list stays empty.
     */
    public final void showProducts(Purchase purchase, Product product) {
        final ViewGroup productInfo = contentView.findViewById(R.id.product_list);
        if (productInfo != null) {
            productInfo.removeAllViews();
        }

        if (purchase != null) {
            Date expirationDate = purchase.endDate;
            final String purchaseInfo = DeliveryHelper.getExpiresInText(this.getContext(), expirationDate);
            showProductInfo(true, purchaseInfo, null);
        }
        else if (product != null ) {
            final String productPrice = CoreDeliveryHelper.formatPrice(product.getPrice(), this.getContext());
            showProductInfo(false, null, productPrice);
        }


    }

    /**
     * The item comes from the grid's adapter and is cast to Content, the element type of
     * LikeThisArrayAdapter.
     */
    @Override public final void onItemClick(AdapterView parent, View view, int position, long id) {
        if (this.packageViewListener != null) {
            Content content = (Content) parent.getItemAtPosition(position);
            this.packageViewListener.onContentClick(content);
        }
    }

    public class GetContents extends AsyncTask<tv.mirada.iris.android.androidinterface.model.Package, Void, ContentList> {
        /**
         * Runs off the main thread and requests the first page (page 0) of five items with zero
         * margin; a ServiceException is printed and yields null, which onPostExecute reports as an
         * error.
         */
        @Override public final ContentList doInBackground(tv.mirada.iris.android.androidinterface.model.Package... packages) {
            int page = 0;
            int pageSize = 5;
            int margin = 0;

            DeliveryLimitParams deliveryLimitParams = DeliveryLimitParams.of(page, pageSize, margin);

            User user = null;
            if (AndroidIrisInterface.userService.currentUser != null) {
                user = AndroidIrisInterface.userService.currentUser;
            }

            ContentList contentList = null;
            ContentService contentService = AndroidIrisInterface.contentService;

            try {
                FilteredContentParams filteredContentParams = new FilteredContentParams();
                tv.mirada.iris.android.androidinterface.model.Package pack = packages[0];
                filteredContentParams.deliveryLimitParams = deliveryLimitParams;

                contentList = contentService.fetchContentList(filteredContentParams);

            } catch (ServiceException e) {
                e.printStackTrace();
            }
            return contentList;
        }

        /**
         * Runs on the main thread. Only a non-empty list replaces the adapter's items; a null or
         * empty result leaves the previous items in place and reports the same two string resource
         * ids to the listener.
         */
        @Override public final void onPostExecute(ContentList contentList) {
            if (contentList != null) {
                List<Content> contents = contentList.list;
                if (contents != null && !contents.isEmpty()) {
                    likeThisAdapter.clear();
                    likeThisAdapter.addAll(contents);
                    likeThisAdapter.notifyDataSetChanged();
                    super.onPostExecute(contentList);
                } else {
                    if (packageViewListener != null) {
                        packageViewListener.onError(R.string.iris_message_common_current_unavailable_code, R.string.generic_connection_error);
                    }
                }
            } else {
                if (packageViewListener != null) {
                    packageViewListener.onError(R.string.iris_message_common_current_unavailable_code, R.string.generic_connection_error);
                }
            }
        }
    }

    /**
     * onError receives the string resource ids of an error code and of a message.
     */
    public interface PackageViewListener {
        void onError(Integer code, Integer message);
        void onContentClick(Content content);
    }
}
