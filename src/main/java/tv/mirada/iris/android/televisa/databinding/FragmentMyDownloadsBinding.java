/*
 * Holds twelve views and bindings of a downloads layout, already found elsewhere and passed to the
 * public constructor. There is no inflate or bind, so nothing here checks for missing views. No
 * root field is kept; getRoot derives the root from the toolbar's parent on each call.
 */
package tv.mirada.iris.android.televisa.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import tv.mirada.iris.screens.toolbar.ToolbarView;

/**
 * The views of fragment_my_downloads: the toolbar, the selection toolbar with back, bulk selection
 * and delete, the storage tab, the downloads grid in its pull to refresh, the loading view and the
 * subscription invitation. MyDownloadsFragment's BindingFactory looks them up.
 */
public final class FragmentMyDownloadsBinding implements ViewBinding {
    @NonNull
    public final ImageButton backButton;

    @NonNull
    public final AppCompatTextView bulkSelectionSelector;

    @NonNull
    public final ImageButton deleteButton;

    @NonNull
    public final ConstraintLayout editToolbar;

    @NonNull
    public final RecyclerView gridView;

    /**
     * A ConstraintLayout Group, so its visibility applies to the views it references rather than
     * to a container.
     */
    @NonNull
    public final Group impulsiveSubscriptionScreen;

    @NonNull
    public final FrameLayout loadingView;

    /**
     * A nested binding for the storage tab, passed in already built.
     */
    @NonNull
    public final StorageLayoutTabElementBinding lyStorage;

    @NonNull
    public final RelativeLayout myContentTabContainer;

    @NonNull
    public final Button subscribeButton;

    @NonNull
    public final SwipeRefreshLayout swipeRefresh;

    @NonNull
    public final ToolbarView toolbarView;

    /**
     * Public, unlike the bindings that have a bind method. The caller must pass non-null
     * arguments, because nothing here checks them.
     */
    public FragmentMyDownloadsBinding(@NonNull ImageButton backButton, @NonNull AppCompatTextView bulkSelectionSelector,
            @NonNull ImageButton deleteButton, @NonNull ConstraintLayout editToolbar, @NonNull RecyclerView gridView,
            @NonNull Group impulsiveSubscriptionScreen, @NonNull FrameLayout loadingView,
            @NonNull StorageLayoutTabElementBinding lyStorage, @NonNull RelativeLayout myContentTabContainer,
            @NonNull Button subscribeButton, @NonNull SwipeRefreshLayout swipeRefresh, @NonNull ToolbarView toolbarView) {
        this.backButton = backButton;
        this.bulkSelectionSelector = bulkSelectionSelector;
        this.deleteButton = deleteButton;
        this.editToolbar = editToolbar;
        this.gridView = gridView;
        this.impulsiveSubscriptionScreen = impulsiveSubscriptionScreen;
        this.loadingView = loadingView;
        this.lyStorage = lyStorage;
        this.myContentTabContainer = myContentTabContainer;
        this.subscribeButton = subscribeButton;
        this.swipeRefresh = swipeRefresh;
        this.toolbarView = toolbarView;
    }

    /** The layout's root, the toolbar's parent. */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        // The cast assumes the toolbar sits directly in a ConstraintLayout, and any other parent
        // type throws ClassCastException. The result also depends on the toolbar still being
        // attached.
        return (ConstraintLayout) toolbarView.getParent();
    }
}
