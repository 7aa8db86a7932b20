/*
 * Builds the downloads screen binding from an inflated root view by looking up each required child
 * by ID and throwing as soon as one lookup returns null. The three storage tab children are
 * wrapped in their own binding, and that binding is passed into the screen binding in place of the
 * included container. Two views are only checked for presence and are not kept. The object is
 * itself a function from View to binding, so it can be handed straight to a view binding delegate.
 */
package tv.mirada.iris.screens.mydownloads

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBindings
import tv.mirada.iris.android.androidcomponents.common.PieChart
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.databinding.FragmentMyDownloadsBinding
import tv.mirada.iris.android.televisa.databinding.StorageLayoutTabElementBinding
import tv.mirada.iris.screens.toolbar.ToolbarView

/** Binds the my downloads layout, failing on the first required view that is missing. */
internal object BindingFactory : (View) -> FragmentMyDownloadsBinding {

    /**
     * Lookups run in the order written, so when several views are missing the exception names
     * whichever comes first in this sequence.
     */
    override fun invoke(view: View): FragmentMyDownloadsBinding {
        val backButton = ViewBindings.findChildViewById<ImageButton>(view, R.id.back_button)
            ?: throw missingView(view, R.id.back_button)
        val bulkSelectionSelector = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.bulkSelectionSelector)
            ?: throw missingView(view, R.id.bulkSelectionSelector)
        val deleteButton = ViewBindings.findChildViewById<ImageButton>(view, R.id.delete_button)
            ?: throw missingView(view, R.id.delete_button)
        val editToolbar = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.editToolbar)
            ?: throw missingView(view, R.id.editToolbar)
        val gridView = ViewBindings.findChildViewById<RecyclerView>(view, R.id.gridView)
            ?: throw missingView(view, R.id.gridView)
        val impulsiveSubscriptionScreen = ViewBindings.findChildViewById<Group>(view, R.id.impulsive_subscription_screen)
            ?: throw missingView(view, R.id.impulsive_subscription_screen)
        val loadingView = ViewBindings.findChildViewById<FrameLayout>(view, R.id.loadingView)
            ?: throw missingView(view, R.id.loadingView)
        // Typed as plain View because it serves only as the search root for the nested lookups
        // below.
        val lyStorage = ViewBindings.findChildViewById<View>(view, R.id.lyStorage)
            ?: throw missingView(view, R.id.lyStorage)

        // The storage tab is an included layout, so its children are looked up inside it
        val storageContainer = ViewBindings.findChildViewById<RelativeLayout>(lyStorage, R.id.my_stuff_storage_container_layout)
            ?: throw missingView(lyStorage, R.id.my_stuff_storage_container_layout)
        val storagePercentage = ViewBindings.findChildViewById<TextView>(lyStorage, R.id.my_stuff_storage_percentage)
            ?: throw missingView(lyStorage, R.id.my_stuff_storage_percentage)
        val storagePieChart = ViewBindings.findChildViewById<PieChart>(lyStorage, R.id.my_stuff_storage_piechart)
            ?: throw missingView(lyStorage, R.id.my_stuff_storage_piechart)
        // Throws ClassCastException if the included root is not a RelativeLayout, even when all
        // three children were found.
        lyStorage as RelativeLayout
        val storageBinding = StorageLayoutTabElementBinding(storageContainer, storagePercentage, storagePieChart)

        val myContentTabContainer = ViewBindings.findChildViewById<RelativeLayout>(view, R.id.myContentTabContainer)
            ?: throw missingView(view, R.id.myContentTabContainer)
        val subscribeButton = ViewBindings.findChildViewById<Button>(view, R.id.subscribe_button)
            ?: throw missingView(view, R.id.subscribe_button)
        // The result is discarded: the view must exist in the layout, but the binding has no field
        // for it.
        ViewBindings.findChildViewById<TextView>(view, R.id.subscribe_text)
            ?: throw missingView(view, R.id.subscribe_text)
        val swipeRefresh = ViewBindings.findChildViewById<SwipeRefreshLayout>(view, R.id.swipeRefresh)
            ?: throw missingView(view, R.id.swipeRefresh)
        val toolbarView = ViewBindings.findChildViewById<ToolbarView>(view, R.id.toolbarView)
            ?: throw missingView(view, R.id.toolbarView)
        // Checked for presence only, like subscribe_text above.
        ViewBindings.findChildViewById<ImageView>(view, R.id.upgrade_splash)
            ?: throw missingView(view, R.id.upgrade_splash)
        // Throws ClassCastException when the root view is not a ConstraintLayout.
        view as ConstraintLayout

        // Arguments are positional, so their order must match the binding constructor's parameter
        // order.
        return FragmentMyDownloadsBinding(
            backButton,
            bulkSelectionSelector,
            deleteButton,
            editToolbar,
            gridView,
            impulsiveSubscriptionScreen,
            loadingView,
            storageBinding,
            myContentTabContainer,
            subscribeButton,
            swipeRefresh,
            toolbarView,
        )
    }

    /**
     * Returns the exception instead of throwing it so each lookup can throw it after the elvis
     * operator; getResourceName yields the full package:type/entry name and itself throws
     * Resources.NotFoundException for an unknown ID.
     */
    private fun missingView(root: View, id: Int): NullPointerException =
        NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
}
