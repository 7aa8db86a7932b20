/*
 * Wraps an inflated vouchers layout with a FrameLayout root, finding the add button, the
 * empty-list text, the voucher RecyclerView and a loading-screen container. The container is found
 * as a FrameLayout and wrapped in a LoadingScreenBinding through that class's constructor, so bind
 * returns one object covering both.
 */
package tv.mirada.iris.android.televisa.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.mirada.iris.android.inspire.izzigo.R;
import tv.mirada.iris.uiframework.databinding.LoadingScreenBinding;

/**
 * The views of fragment_settings_vouchers: the voucher list, its empty message, the add button and
 * the loading screen.
 */
public final class FragmentSettingsVouchersBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final Button btnAddVouchers;

    @NonNull
    public final TextView errorEmptyList;

    /**
     * Built by a constructor from the loading_screens view rather than by a bind call, so this
     * class makes no lookups for that binding.
     */
    @NonNull
    public final LoadingScreenBinding loadingScreens;

    @NonNull
    public final RecyclerView lstVouchers;

    private FragmentSettingsVouchersBinding(@NonNull FrameLayout rootView, @NonNull Button btnAddVouchers,
            @NonNull TextView errorEmptyList, @NonNull LoadingScreenBinding loadingScreens,
            @NonNull RecyclerView lstVouchers) {
        this.rootView = rootView;
        this.btnAddVouchers = btnAddVouchers;
        this.errorEmptyList = errorEmptyList;
        this.loadingScreens = loadingScreens;
        this.lstVouchers = lstVouchers;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSettingsVouchersBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Lookups run in declaration order, and the earliest missing view in this order is
            // reported. For example, btn_add_vouchers is named before lst_vouchers.
            id = R.id.btn_add_vouchers;
            Button btnAddVouchers = ViewBindings.findChildViewById(rootView, id);
            if (btnAddVouchers == null) {
                break missingId;
            }

            id = R.id.error_empty_list;
            TextView errorEmptyList = ViewBindings.findChildViewById(rootView, id);
            if (errorEmptyList == null) {
                break missingId;
            }

            id = R.id.loading_screens;
            // Typed FrameLayout because LoadingScreenBinding's constructor takes one. A view of
            // another type under this ID fails with ClassCastException at this assignment, since
            // findChildViewById's generic result is cast here.
            FrameLayout loadingScreens = ViewBindings.findChildViewById(rootView, id);
            if (loadingScreens == null) {
                break missingId;
            }

            id = R.id.lst_vouchers;
            RecyclerView lstVouchers = ViewBindings.findChildViewById(rootView, id);
            if (lstVouchers == null) {
                break missingId;
            }

            // The root cast requires a FrameLayout root.
            return new FragmentSettingsVouchersBinding((FrameLayout) rootView, btnAddVouchers, errorEmptyList,
                    new LoadingScreenBinding(loadingScreens), lstVouchers);
        }
        // id holds the last ID tried, which is the one that returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
