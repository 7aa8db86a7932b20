/*
 * Exposes the four required text children of a product view under a frame-layout root as final
 * fields. Both inflate overloads funnel into bind, which searches the tree for each id in turn and
 * builds the binding only once all are found. When a child is absent, no binding is made and an
 * exception names the first missing id. bind can also wrap a view that was inflated elsewhere.
 */
package tv.mirada.iris.uiframework.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.mirada.iris.android.inspire.izzigo.R;

/**
 * Binds extended_info_product_view: the product header, the versions on offer, and a rented product with its remaining time.
 */
public final class ExtendedInfoProductViewBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView productHeader;

    @NonNull
    public final TextView versionsInfo;

    @NonNull
    public final TextView rentedProductInfo;

    @NonNull
    public final TextView remainTime;

    private ExtendedInfoProductViewBinding(@NonNull FrameLayout rootView, @NonNull TextView productHeader, @NonNull TextView versionsInfo, @NonNull TextView rentedProductInfo, @NonNull TextView remainTime) {
        this.rootView = rootView;
        this.productHeader = productHeader;
        this.versionsInfo = versionsInfo;
        this.rentedProductInfo = rentedProductInfo;
        this.remainTime = remainTime;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ExtendedInfoProductViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ExtendedInfoProductViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false returns the inflated root itself, which is what bind
        // needs. The parent still shapes that root's layout params, and the root is added to the
        // parent afterwards.
        View root = inflater.inflate(R.layout.extended_info_product_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ExtendedInfoProductViewBinding bind(@NonNull View rootView) {
        int id;
        // A null lookup breaks to the throw after this block with id still set to the failed
        // lookup. Lookups stop at the first miss.
        missingId: {
            id = R.id.productHeader;
            TextView productHeader = ViewBindings.findChildViewById(rootView, id);
            if (productHeader == null) {
                break missingId;
            }

            id = R.id.versionsInfo;
            TextView versionsInfo = ViewBindings.findChildViewById(rootView, id);
            if (versionsInfo == null) {
                break missingId;
            }

            id = R.id.rentedProductInfo;
            TextView rentedProductInfo = ViewBindings.findChildViewById(rootView, id);
            if (rentedProductInfo == null) {
                break missingId;
            }

            id = R.id.remainTime;
            TextView remainTime = ViewBindings.findChildViewById(rootView, id);
            if (remainTime == null) {
                break missingId;
            }

            // The cast requires the root to be a FrameLayout, or it fails with ClassCastException.
            return new ExtendedInfoProductViewBinding((FrameLayout) rootView, productHeader, versionsInfo, rentedProductInfo, remainTime);
        }
        // For example, a layout lacking only rentedProductInfo passes the first two lookups and
        // breaks at the third. The exception then names rentedProductInfo, and remainTime is never
        // looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
