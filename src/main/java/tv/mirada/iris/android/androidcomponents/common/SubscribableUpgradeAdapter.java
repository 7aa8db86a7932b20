/*
 * Backs a RecyclerView that lists subscription packages the user can add, grouped under two sticky
 * section titles. The constructor sorts the given packages and flattens them into one
 * UpgradeContainer list. In that list, title rows (view type 0) go before the first tier package
 * and before the first add-on package, and package rows have view type 1. Every adapter callback
 * indexes that same list, including the sticky-header hooks used by HeaderItemDecoration. Taps on
 * package rows are reported through a listener that all instances share.
 */
package tv.mirada.iris.android.androidcomponents.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.mirada.iris.android.androidinterface.model.Images;
import tv.mirada.iris.android.androidinterface.model.PackageLevelType;
import tv.mirada.iris.android.androidinterface.model.URLImageLocator;
import tv.mirada.iris.android.androidinterface.model.subscriptions.OperatorPackage;
import tv.mirada.iris.android.inspire.izzigo.R;
import tv.mirada.iris.uiframework.core.image.CoilRequestManager;
import tv.mirada.iris.uiframework.core.image.ImageDownloader;
import tv.mirada.iris.uiframework.core.image.ImageHelper;
import tv.mirada.iris.uiframework.utils.CoreDeliveryHelper;
import tv.mirada.iris.uiframework.utils.HeaderItemDecoration;

import unnamed.OperatorPackageComparator;

public class SubscribableUpgradeAdapter extends RecyclerView.Adapter implements HeaderItemDecoration.StickyHeaderInterface  {

    public final Context context;
    /**
     * Flattened rows in display order, built once in the constructor; its indices are the adapter
     * positions that every callback below reads.
     */
    public ArrayList<UpgradeContainer> upgradeContainers;
    /**
     * Each flag is set the first time a package of its level is met, so each section title is
     * added at most once; both stay true after construction.
     */
    public boolean addonHeaderAdded = false;
    public boolean tierHeaderAdded = false;

    /**
     * Static, so setting it from any instance replaces the listener for every adapter of this
     * class; clicks are dropped while it is null.
     */
    public static OnItemClickListener onItemClickListener;

    public static class TitleViewHolder extends RecyclerView.ViewHolder {

        public final TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.other_showings_group_header_title);
        }

    }

    /**
     * One row of the list: a title row has title set and operatorPackage null, a package row has
     * the reverse, and viewType tells which.
     */
    public static class UpgradeContainer {
        public OperatorPackage operatorPackage;
        public int viewType;
        public String title;
    }

    public class OperatorPackageViewHolder extends RecyclerView.ViewHolder {
        /**
         * Value 0 marks title rows and DEFAULT_VIEW_TYPE + 1 marks package rows;
         * onCreateViewHolder, getItemViewType and isHeaderSticky all compare against this
         * constant.
         */
        public static final int DEFAULT_VIEW_TYPE = 0;
        public final TextView titleView;
        public final TextView subtitleView;
        public final ImageView logoView;


        public OperatorPackageViewHolder(View itemView) {

            super(itemView);
            this.titleView = itemView.findViewById(R.id.popup_element_title);
            this.subtitleView = itemView.findViewById(R.id.popup_element_subtitle);
            this.logoView = itemView.findViewById(R.id.popup_element_logo);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only package rows get this holder, so the container at its layout position
                    // holds a package, not a title.
                    int pos = getLayoutPosition();
                    OperatorPackage operatorPackage = upgradeContainers.get(pos).operatorPackage;
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(operatorPackage);
                    }
                }
            });
        }


    }

    public interface OnItemClickListener {
        void onItemClick(OperatorPackage operatorPackage);
    }


    /**
     * upgradePacks is sorted in place, so the caller's list order changes; a null list yields an
     * adapter with no rows.
     */
    public SubscribableUpgradeAdapter(Context context,
                                      List<OperatorPackage> upgradePacks) {
        this.context = context;

        upgradeContainers = new ArrayList<>();
        upgradeContainers.clear();
        if (upgradePacks != null) {
            Collections.sort(upgradePacks, new OperatorPackageComparator(6));
            for (OperatorPackage operatorPackage : upgradePacks) {
                boolean isTierHeader = operatorPackage.level == PackageLevelType.TIER;
                boolean isAddonHeader = operatorPackage.level == PackageLevelType.ADDON;

                // Example: if sorting gives tier T1, tier T2, add-on A1, the rows become the
                // packages title, T1, T2, the complements title, A1. A title goes only before the
                // first package of its level, so a level that reappears later gets no second
                // title, and packages of any other level get none.
                if(isTierHeader && !tierHeaderAdded) {
                    tierHeaderAdded = true;
                    UpgradeContainer upgradeContainer = new UpgradeContainer();
                    upgradeContainer.viewType = OperatorPackageViewHolder.DEFAULT_VIEW_TYPE;
                    upgradeContainer.title = context.getResources().getString(R.string.impulsive_subscription_packages);
                    upgradeContainers.add(upgradeContainer);
                }
                if(isAddonHeader && !addonHeaderAdded) {
                    addonHeaderAdded = true;
                    UpgradeContainer upgradeContainer = new UpgradeContainer();
                    upgradeContainer.viewType = OperatorPackageViewHolder.DEFAULT_VIEW_TYPE;
                    upgradeContainer.title = context.getResources().getString(R.string.impulsive_subscription_complements);
                    upgradeContainers.add(upgradeContainer);
                }

                UpgradeContainer upgradeContainer = new UpgradeContainer();
                upgradeContainer.viewType = OperatorPackageViewHolder.DEFAULT_VIEW_TYPE + 1;
                upgradeContainer.operatorPackage = operatorPackage;
                upgradeContainers.add(upgradeContainer);
            }
        }

        // The adapter cannot be attached to a RecyclerView yet at this point; any exception is
        // only printed, so construction still completes.
        try {
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * View type 0 inflates a title row and type 1 a package row; the constructor stores no other
     * view type, and any other value would return null.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == OperatorPackageViewHolder.DEFAULT_VIEW_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.other_showings_group, parent, false);
            viewHolder = new TitleViewHolder(view);
        }
        else if (viewType == OperatorPackageViewHolder.DEFAULT_VIEW_TYPE + 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.multi_line_popup_element, parent, false);
            viewHolder = new OperatorPackageViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof TitleViewHolder) {
            // The container is looked up by the holder's layout position rather than by the
            // position argument.
            int pos = holder.getLayoutPosition();
            String title = upgradeContainers.get(pos).title;
            ((TitleViewHolder) holder).titleView.setText(title);
        } else if(holder instanceof OperatorPackageViewHolder) {

            int pos = holder.getLayoutPosition();
            OperatorPackage operatorPackage = upgradeContainers.get(pos).operatorPackage;
            String description = operatorPackage.description;
            ((OperatorPackageViewHolder) holder).titleView.setText(description);
            double price = operatorPackage.price;

            // The formatted price is passed as the format argument of a string resource to build
            // the subtitle.
            String priceStr = CoreDeliveryHelper.formatPrice(price, context);
            String subscriptionPrice = context.getResources().getString(R.string.impulsive_subscription_price, priceStr);
            ((OperatorPackageViewHolder) holder).subtitleView.setText(subscriptionPrice);

            // The logo locator comes from the package's images; the generic logo drawable serves
            // both while loading and when the load fails.
            URLImageLocator locator = ImageHelper.getImageLocator(operatorPackage.images, Images.Type.LOGO, context);

            CoilRequestManager builder = ImageDownloader.createRequestManager(context);
            builder.locator = locator;
            builder.setPlaceholderRes(R.drawable.generic_subscription_channel_logo);
            builder.errorRes = R.drawable.generic_subscription_channel_logo;
            builder.display(((OperatorPackageViewHolder) holder).logoView);
        }

    }

    @Override
    public final int getItemViewType(int position) {

        return upgradeContainers.get(position).viewType;
    }

    @Override
    public final int getItemCount() {
        return upgradeContainers.size();
    }

    /**
     * Title rows are the sticky ones; HeaderItemDecoration uses this with getHeaderId and
     * bindHeader to pin the current section title.
     */
    @Override
    public final boolean isHeaderSticky(int position) {
        return upgradeContainers.get(position).viewType == OperatorPackageViewHolder.DEFAULT_VIEW_TYPE;
    }

    @Override
    public final int getHeaderId(int position) {
        // Walks back to the nearest title row at or before position and returns its index. Example
        // with rows title0, pkg1, pkg2, title3, pkg4: position 4 gives 3 and position 2 gives 0.
        // If no title is found down to index 0, 0 is returned.
        while (!isHeaderSticky(position)) {
            position--;
            if(position < 0) {
                position = 0;
                break;
            }
        }
        return position;
    }

    /**
     * Nothing is kept between bindings; bindHeader sets the title text again each time.
     */
    @Override
    public final void resetHeader() {
    }

    /**
     * position is expected to be a title row index from getHeaderId, so its container carries the
     * section title.
     */
    @Override
    public final void bindHeader(int position, View header) {
        if (null == header) {
            LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            header = inflate.inflate(R.layout.other_showings_group, null, false);
        }
        TextView title = header.findViewById(R.id.other_showings_group_header_title);
        title.setText(upgradeContainers.get(position).title);
    }
}
