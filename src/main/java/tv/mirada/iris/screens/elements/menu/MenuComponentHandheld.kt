/*
 * Builds a handheld grid menu: initialize sizes rows from the screen width and column count, then
 * attaches a RecyclerView backed by MenuAdapter and a centered ProgressBar. bindComponent must
 * follow initialize, because it uses the adapter and creates a MenuPresenter that is started with
 * the component's menuId. The presenter calls back into showMenuItems and showMenuItem, which hide
 * the spinner and fill the adapter. The selected ordinal lives in a Parcelable State that
 * saveState hands out and bindComponent restores. Taps on a cell go back to the presenter through
 * selectItem.
 */
package tv.mirada.iris.screens.elements.menu

import android.content.Context
import android.graphics.Rect
import android.os.Parcelable
import android.util.Size
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference
import kotlin.math.roundToInt
import kotlinx.parcelize.Parcelize
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.assembler.ElementsAssemblerImpl
import tv.mirada.iris.assembler.UseCaseAssembler
import tv.mirada.iris.presenters.ComponentListener
import tv.mirada.iris.presenters.MenuContract
import tv.mirada.iris.presenters.MenuPresenter
import tv.mirada.iris.presenters.model.MenuItemModel
import tv.mirada.iris.screens.elements.ComponentViewHandheld
import tv.mirada.iris.screens.elements.NetflixWireframe
import tv.mirada.iris.screens.elements.PageWireframe
import tv.mirada.iris.uiframework.components.pagecomponent.Component
import tv.mirada.iris.uiframework.components.pagecomponent.MenuComponent
import tv.mirada.iris.uiframework.utils.getScreenDimension
import tv.mirada.iris.uiframework.utils.isMobile
import tv.mirada.iris.uiframework.utils.isWidescreen
import tv.mirada.iris.uiframework.utils.dimenPx
import tv.mirada.iris.uiframework.utils.dp
import tv.mirada.iris.uiframework.utils.setVisible
import tv.mirada.iris.uiframework.view.mappings.ElementsDataModelMapper
import unnamed.ComponentData

class MenuComponentHandheld(
    context: Context
) : ComponentViewHandheld(context, null, 0, 0), MenuContract.View {

    // region Fields
    private val recyclerView = RecyclerView(context)
    private val progressBar = ProgressBar(context)

    private var presenter: MenuPresenter? = null
    /**
     * Assigned in initialize, so bindComponent or any tap handling before initialize throws.
     */
    private lateinit var adapter: MenuAdapter
    /**
     * Holds the last selected ordinal and is returned as-is by saveState, so later selections also
     * update an object already handed out.
     */
    private var state = State()
    private var component: MenuComponent? = null
    private var pageComponent: Component? = null
    // endregion

    override fun initialize(
        componentData: ComponentData?,
        dataModelMapper: ElementsDataModelMapper,
        componentListener: ComponentListener,
        fragmentRef: WeakReference<Fragment>?
    ) {
        super.initialize(componentData, dataModelMapper, componentListener, fragmentRef)

        val horizontalPaddingInDp = if (isMobile()) 0 else 54
        val horizontalPaddingInPx = horizontalPaddingInDp.dimenPx(resources)
        val verticalPaddingInDp = if (isMobile()) 32 else 48

        // Uses 2 columns on mobile, 5 on widescreen, otherwise 4. Row height is the cell width
        // (usable width divided by columns) divided by a fixed ratio. For example, with a screen
        // dimension of 1080, no horizontal padding on mobile and 2 columns, 540 / 2.2921348 rounds
        // to 236 px.
        val numColumns =
            if (isMobile()) 2 else if (context.isWidescreen()) 5 else 4
        val heightInPx =
            (context.getScreenDimension() - horizontalPaddingInPx * 2) / numColumns / 2.2921348f
        val rowHeight = heightInPx.roundToInt()

        // Width -1 is ViewGroup.LayoutParams.MATCH_PARENT, so each cell fills its grid column and
        // only the height is fixed.
        val size = Size(-1, rowHeight)

        adapter = MenuAdapter(size) {
            // The presenter is null until bindComponent runs, so taps before then do nothing.
            presenter?.selectItem(it, false)
        }

        recyclerView.apply {
            setPadding(horizontalPaddingInPx, verticalPaddingInDp.dimenPx(resources), horizontalPaddingInPx, 0)
            isNestedScrollingEnabled = false
            // Item animations are off, so whole-list replacements from setItems redraw without
            // change animations.
            itemAnimator = null
            layoutManager = GridLayoutManager(context, numColumns)
            adapter = this@MenuComponentHandheld.adapter
            addItemDecoration(InBetweenMenuDecorator())
            this@MenuComponentHandheld.addView(this, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }

        FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
            it.gravity = Gravity.CENTER
            addView(progressBar, it)
        }

        val params = layoutParams as ViewGroup.LayoutParams
        // Keeps the component at least one row tall, including while the list is empty and only
        // the spinner shows.
        minimumHeight = rowHeight
        layoutParams = params
    }

    override fun saveState() = state

    override fun bindComponent(component: Component, state: Parcelable?, position: Int) {
        super.bindComponent(component, state, position)
        pageComponent = component
        val menuComponent = component as MenuComponent
        // Any state that is not a State, including null, becomes a fresh State with no selection.
        this.state = state as? State ?: State()
        // Binding the same component again counts as a refresh: the current items stay on screen
        // and no spinner appears. Otherwise the old items are cleared and the spinner shows until
        // showMenuItems arrives.
        val refreshing = component == this.component
        if (!refreshing) {
            adapter.setItems(emptyList())
            this.component = menuComponent
            progressBar.setVisible(true)
        }
        // componentScope must be set by this point, because a null value throws here.
        val scope = componentScope!!
        // The last argument is true only when the fragment is still referenced and currently
        // resumed.
        MenuPresenter(
            this,
            componentListener,
            PageWireframe(),
            UseCaseAssembler.getElementsComponentUseCase(),
            UseCaseAssembler.getFilterMenuSectionsUseCase(),
            AndroidIrisInterface.parentalControl,
            ElementsAssemblerImpl.createNetflixPresenter(this, NetflixWireframe()),
            ElementsAssemblerImpl.createRefreshScheduler(scope),
            fragmentRef?.get()?.isResumed == true
        ).also {
            presenter = it
        }.start(menuComponent.menuId)
    }

    // region Common Component interface
    override fun getPresenter() = presenter

    override fun isResumed() = lifecycle.isResumed

    override fun release() {
        super.release()
        // The presenter is dropped after release, so later taps and getPresenter see null.
        presenter?.release()
        presenter = null
    }
    // endregion

    // region MenuContract.View
    override fun showMenuItem(menuItem: MenuItemModel) {
        // Recording the ordinal in state lets a later rebind or showMenuItems reopen this item's
        // sub-items.
        state.selectedOrdinal = menuItem.ordinal
        adapter.setItems(menuItem.items)
        // Skipped if bindComponent has not stored a page component yet.
        pageComponent?.let { componentListener.onComponentSelected(it.id) }
    }

    override fun showMenuItems(menuItems: List<MenuItemModel>) {
        progressBar.setVisible(false)

        adapter.setItems(menuItems)
        // When the presenter finds the saved ordinal, that item's sub-items are shown; with no
        // saved selection or no match, the top-level items stay.
        adapter.setItems(
            presenter
                ?.getMenuItem(state.selectedOrdinal)
                ?.items
                ?: menuItems)
    }
    // endregion

    // region Data classes
    @Parcelize
    data class State(
        var selectedOrdinal: Int? = null
    ) : Parcelable
    // endregion

    // region View-types
    class InBetweenMenuDecorator : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // Each cell gets 8 dp left and right and 12 dp below, so neighbouring cells sit 16 dp
            // apart; the RecyclerView padding adds to the outer edges.
            outRect.set(8.dp, 0, 8.dp, 12.dp)
        }
    }
    // endregion
}
