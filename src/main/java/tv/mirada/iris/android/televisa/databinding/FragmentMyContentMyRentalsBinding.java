/*
 * Wraps an inflated rentals layout whose root is a FrameLayout, finding the rentals RecyclerView,
 * its SwipeRefreshLayout and an included error page. The error page is found as a plain View and
 * handed to MyRentalsErrorPageBinding.bind, so the field holds that nested binding rather than the
 * view.
 */
package tv.mirada.iris.android.televisa.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.mirada.iris.android.inspire.izzigo.R;

/**
 * The views of fragment_my_content_my_rentals: the rentals grid in its pull-to-refresh layout and
 * the loading and empty views.
 */
public final class FragmentMyContentMyRentalsBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    /**
     * A nested binding for the included error page. Its root is the view found under
     * components_error_page.
     */
    @NonNull
    public final MyRentalsErrorPageBinding componentsErrorPage;

    @NonNull
    public final RecyclerView gridView;

    @NonNull
    public final SwipeRefreshLayout swipeRefresh;

    private FragmentMyContentMyRentalsBinding(@NonNull FrameLayout rootView,
            @NonNull MyRentalsErrorPageBinding componentsErrorPage, @NonNull RecyclerView gridView,
            @NonNull SwipeRefreshLayout swipeRefresh) {
        this.rootView = rootView;
        this.componentsErrorPage = componentsErrorPage;
        this.gridView = gridView;
        this.swipeRefresh = swipeRefresh;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentMyContentMyRentalsBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.components_error_page;
            // Typed as a plain View because it is only passed on to the nested binding's bind.
            View componentsErrorPage = ViewBindings.findChildViewById(rootView, id);
            if (componentsErrorPage == null) {
                break missingId;
            }

            id = R.id.grid_view;
            RecyclerView gridView = ViewBindings.findChildViewById(rootView, id);
            if (gridView == null) {
                break missingId;
            }

            id = R.id.swipe_refresh;
            SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
            if (swipeRefresh == null) {
                break missingId;
            }

            // The nested bind is called only after all three lookups succeed. The cast requires a
            // FrameLayout root and throws ClassCastException otherwise.
            return new FragmentMyContentMyRentalsBinding((FrameLayout) rootView,
                    MyRentalsErrorPageBinding.bind(componentsErrorPage), gridView, swipeRefresh);
        }
        // id still holds the ID whose lookup returned null, and the message below names it.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
