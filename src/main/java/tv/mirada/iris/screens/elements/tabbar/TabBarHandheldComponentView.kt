/*
 * Shows a tab bar of page-component lists on handheld screens, with a filter bar for matrix tabs,
 * and leaves tab loading and filtering to a TabBarPresenter. initialize sets up the tab layout and
 * the vertical list, then bindComponent creates the presenter, restores any saved State and starts
 * it. The TabBarContract.View callbacks rebuild the tabs and swap the list's PageAdapter for each
 * tab's components. Tab clicks and filter choices record themselves in one shared State object and
 * ask the presenter to reload. saveState snapshots the scroll and page states into that same
 * object.
 */
package tv.mirada.iris.screens.elements.tabbar

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import kotlinx.parcelize.Parcelize
import java.lang.ref.WeakReference
import java.util.UUID
import tv.mirada.iris.android.androidinterface.model.ElementsFilter
import tv.mirada.iris.android.androidinterface.model.ElementsLink
import tv.mirada.iris.android.androidinterface.model.ElementsOtherSource
import tv.mirada.iris.android.televisa.databinding.ElementsTabbarLayoutBinding
import tv.mirada.iris.assembler.ElementsAssemblerImpl
import tv.mirada.iris.presenters.ComponentListener
import tv.mirada.iris.presenters.ComponentListenerBase
import tv.mirada.iris.presenters.ElementsPresenter
import tv.mirada.iris.presenters.model.TabBarModel
import tv.mirada.iris.presenters.tabbar.TabBarContract
import tv.mirada.iris.presenters.tabbar.TabBarPresenter
import tv.mirada.iris.screens.elements.ComponentViewHandheld
import tv.mirada.iris.screens.elements.PageComponentsFactoryImpl
import tv.mirada.iris.screens.elements.matrix.MatrixHandheldComponentView
import tv.mirada.iris.uiframework.components.pagecomponent.AdsComponent
import tv.mirada.iris.uiframework.components.pagecomponent.Component
import tv.mirada.iris.uiframework.components.pagecomponent.MatrixComponent
import tv.mirada.iris.uiframework.components.pagecomponent.MultistripComponent
import tv.mirada.iris.uiframework.components.pagecomponent.PageAdapter
import tv.mirada.iris.uiframework.components.pagecomponent.StripComponent
import tv.mirada.iris.uiframework.components.pagecomponent.TabBarComponent
import tv.mirada.iris.uiframework.components.pagecomponent.TemplateComponent
import tv.mirada.iris.uiframework.utils.dpToPx
import tv.mirada.iris.uiframework.view.mappings.ElementsDataModelMapper
import unnamed.ComponentData

class TabBarHandheldComponentView(context: Context) :
    ComponentViewHandheld(context, null, 0, 0), TabBarContract.View, ComponentListenerBase,
    TabLayout.OnTabSelectedListener, ElementsFiltersBar.Listener {

    /**
     * Assigned only in initialize, so initialize must run before selectTab touches it.
     */
    private lateinit var tabLayout: TabLayout

    private var tabBarPresenter: TabBarPresenter? = null

    private var tabBarComponent: TabBarComponent? = null

    private var pageAdapter: PageAdapter? = null

    /**
     * Replaced in bindComponent by the restored state, changed by the tab and filter handlers, and
     * returned as-is by saveState.
     */
    private var state = State()

    /**
     * True while the shown tab is not a matrix. The list's layout manager reads it and refuses
     * vertical scrolling when it is false.
     */
    private var paddingApplied: Boolean = true

    /**
     * Inflated without attaching, then added as this view's child by hand.
     */
    private val binding = ElementsTabbarLayoutBinding.inflate(
        LayoutInflater.from(context),
        this,
        false
    ).also { addView(it.root) }

    /**
     * Throws ClassCastException for anything but a TabBarComponent, and needs componentScope to be
     * set. A restored selectedTab is pushed into the presenter before start, so the presenter
     * begins from that tab.
     */
    override fun bindComponent(component: Component, instanceState: Parcelable?, index: Int) {
        super.bindComponent(component, instanceState, index)
        tabBarComponent = component as TabBarComponent

        tabBarPresenter = TabBarPresenter(
            this,
            componentListener,
            ElementsAssemblerImpl.createRefreshScheduler(componentScope!!),
            fragmentRef?.get()?.isResumed == true
        )

        // A null or foreign instance state falls back to an empty State.
        state = instanceState as? State ?: State()
        state.selectedTab?.also { tabBarPresenter?.selectedTabIndex = it }

        (binding.filtersBar as? ElementsFiltersBar)?.addListener(this)

        tabBarPresenter?.start(
            TabBarModel(
                component.id,
                component.tabTitles.size,
                component.filters.toList()
            )
        )
    }

    override fun initialize(
        componentData: ComponentData?,
        dataModelMapper: ElementsDataModelMapper,
        componentListener: ComponentListener,
        reference: WeakReference<Fragment>?
    ) {
        super.initialize(componentData, dataModelMapper, componentListener, reference)

        // The tabs and filter bar stay hidden until selectTab and showTabContent reveal them.
        tabLayout = binding.tabLayout
        tabLayout.tabGravity = TabLayout.GRAVITY_START
        tabLayout.visibility = View.GONE
        binding.filtersBar.visibility = View.GONE

        // With no live fragment no adapter is made, and the list stays empty until resetPages
        // finds one.
        if (reference?.get() != null) {
            pageAdapter = PageAdapter(
                PageComponentsFactoryImpl(
                    dataModelMapper,
                    reference,
                    this
                ), reference.get()!!.lifecycle
            )
        }

        binding.componentsRecyclerView.apply {
            layoutManager = object : LinearLayoutManager(context) {
                // Only the non-matrix layouts scroll this list vertically
                override fun canScrollVertically(): Boolean =
                    paddingApplied && super.canScrollVertically()
            }
            // Asks parent views not to intercept this list's touch events.
            requestDisallowInterceptTouchEvent(true)
            (layoutManager as LinearLayoutManager).isItemPrefetchEnabled = false
            adapter = pageAdapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {})
        }
    }

    /**
     * Only when the selected tab starts with a MatrixComponent whose source is an ElementsLink
     * does this swap in the link returned by the presenter's applyFilters. Every other case
     * returns without change.
     */
    private fun refreshMatrixLink() {
        val presenter = tabBarPresenter ?: return

        val selectedTabComponent = tabBarComponent?.components?.getOrNull(presenter.selectedTabIndex)?.firstOrNull()
        if (selectedTabComponent !is MatrixComponent) return

        val link = selectedTabComponent.dataSource
        if (link is ElementsLink) selectedTabComponent.dataSource = presenter.applyFilters(link)
    }

    /**
     * Yields an empty list when the index is out of range, the tab has no components, or its first
     * component is not a matrix.
     */
    private fun getTabComponents(tabIndex: Int): List<ElementsOtherSource> =
        (tabBarComponent?.components?.getOrNull(tabIndex)?.firstOrNull() as? MatrixComponent)?.items
            ?: emptyList()

    /**
     * The pages are rebuilt only if the fragment is still alive. Otherwise the list keeps no
     * adapter and the given components are dropped.
     */
    private fun resetPages(components: List<Component>?, pageState: SparseArray<Parcelable>?) {
        // Drop the current adapter so the pages are rebuilt by a fresh one
        binding.componentsRecyclerView.adapter = null
        pageAdapter = null

        if (fragmentRef?.get() != null) {
            pageAdapter = PageAdapter(
                PageComponentsFactoryImpl(
                    dataModelMapper,
                    fragmentRef!!,
                    this
                ), fragmentRef!!.get()!!.lifecycle
            )
            binding.componentsRecyclerView.adapter = pageAdapter
        }

        if (components != null)
            pageAdapter?.setComponents(components, pageState)
    }

    /**
     * Unlike the getOrNull lookups elsewhere, an out-of-range tabIndex throws here.
     */
    override fun showTabContent(tabIndex: Int) {
        val tabBar = tabBarComponent ?: return

        val components = tabBar.components[tabIndex]

        resetPages(components, state.pageAdapterStates)

        // An empty tab shows the no-results text and hides the filters, so its saved scroll is
        // never restored.
        if (components.isEmpty()) {
            binding.noResultsTextView.visibility = VISIBLE
            binding.filtersBar.visibility = GONE
            return
        }
        binding.noResultsTextView.visibility = GONE

        // Restored after the new adapter is in place, so the saved scroll position applies to the
        // rebuilt pages.
        if (state.pageState != null)
            (binding.componentsRecyclerView.layoutManager as LinearLayoutManager)
                .onRestoreInstanceState(state.pageState)

        // A matrix tab gets no padding, a visible filter bar and no outer vertical scrolling. Any
        // other tab gets 100dp of bottom padding and hidden filters.
        if (components.firstOrNull() is MatrixComponent) {
            refreshMatrixLink()
            binding.componentsRecyclerView.setPadding(0, 0, 0, 0)
            binding.filtersBar.visibility = VISIBLE
            paddingApplied = false
        } else {
            binding.componentsRecyclerView
                .setPadding(0, 0, 0, 100.dpToPx(resources))
            binding.filtersBar.visibility = GONE
            paddingApplied = true
        }
    }

    /**
     * Writes into the live State and returns it rather than a copy, so later changes to state also
     * show up in the returned value.
     */
    override fun saveState(): Parcelable {
        state.pageAdapterStates = pageAdapter?.saveStates(binding.componentsRecyclerView)
        state.pageState =
            (binding.componentsRecyclerView.layoutManager as LinearLayoutManager).onSaveInstanceState()

        return state
    }

    /**
     * Rebuilds every tab from the titles. addTab selects only the first tab added, because
     * tabCount is 0 just for that one.
     */
    override fun selectTab(tabIndex: Int) {
        val tabBar = tabBarComponent ?: return

        tabLayout.removeAllTabs()
        // The listener is removed during the rebuild, so the removals and additions never reach
        // onTabSelected, which would wipe the saved state.
        tabLayout.removeOnTabSelectedListener(this)

        tabBar.tabTitles.forEach { tabTitle ->
            tabLayout.apply {
                newTab().also { tab ->
                    tab.text = tabTitle

                    addTab(tab, tabCount == 0)
                }
            }
        }

        tabLayout.getTabAt(tabIndex)?.select()

        // Select the restored tab once more on the next main loop pass
        if (state.selectedTab == tabIndex) {
            // Posted with zero delay, so it runs on a later main-loop pass after the tab layout
            // has handled the current one.
            val handler = Handler(Looper.getMainLooper())
            val runnable = Runnable {
                tabLayout.getTabAt(tabIndex)?.select()
            }
            handler.postDelayed(runnable, 0)
        }

        // The listener is added after the selection above so it isn't notified of it
        tabLayout.addOnTabSelectedListener(this)
        tabLayout.visibility = VISIBLE

        // Saved filter values are replayed into the presenter before loadTab, so the tab loads
        // already filtered.
        state.filterSelectedValues.forEach {
            tabBarPresenter?.setFilterValue(it.key, it.value)
        }

        tabBarPresenter?.loadTab(tabIndex, getTabComponents(tabIndex))
    }

    /**
     * Does nothing when the filters bar is not an ElementsFiltersBar.
     */
    override fun setFilters(filters: List<ElementsFilter>) =
        (binding.filtersBar as? ElementsFiltersBar)?.setFilters(filters) ?: Unit

    override fun onComponentUpdated(componentId: String) {}

    /**
     * Each component whose id matches gets a new random instanceId if it is an ads, strip,
     * multistrip or template component. Other types are kept unchanged.
     */
    override fun updateComponent(componentId: String) {
        tabBarComponent?.apply {
            val updatedComponents = components.map { components ->
                components.map { component ->
                    when {
                        component.id == componentId -> {
                            val newId = UUID.randomUUID().toString()
                            when (component) {
                                is AdsComponent -> component.copy(instanceId = newId)
                                is StripComponent -> component.copy(instanceId = newId)
                                is MultistripComponent -> component.copy(instanceId = newId)
                                is TemplateComponent -> component.copy(instanceId = newId)
                                else -> component
                            }
                        }
                        else -> component
                    }
                }
            }
            tabBarComponent = copy(components = updatedComponents)

            // Re-bind PageAdapter with updated components
            (state.selectedTab ?: DEFAULT_SELECTED_TAB.takeIf { updatedComponents.isNotEmpty() })?.also { tab ->
                pageAdapter?.setComponents(updatedComponents[tab], state.pageAdapterStates)
            }
        }
    }

    /**
     * A new tab starts fresh: the scroll, page states and filter choices of the old tab are
     * cleared before it loads.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        state.pageState = null
        state.pageAdapterStates = null
        pageAdapter?.savedStates = SparseArray()
        state.filterSelectedValues.clear()
        state.selectedTab = tab.position

        tabBarPresenter?.loadTab(tab.position, getTabComponents(tab.position))
    }

    override fun onFilterSelected(filterId: String, value: String?) {
        // A null value is stored too, and the page states are cleared even when there is no
        // presenter.
        state.filterSelectedValues[filterId] = value
        state.pageAdapterStates = null

        val presenter = tabBarPresenter ?: return
        presenter.setFilterValue(filterId, value)

        refreshMatrixLink()

        // If the first list row holds a matrix view, the pages are first rebuilt from the selected
        // tab's matrix alone.
        if ((binding.componentsRecyclerView.findViewHolderForAdapterPosition(0) as? PageAdapter.ViewHolder)?.component is MatrixHandheldComponentView) {
            tabBarPresenter?.run {
                (tabBarComponent?.components?.getOrNull(selectedTabIndex)?.firstOrNull() as? MatrixComponent)?.let {
                    resetPages(listOf(it), null)
                }
            }
        }

        // Then the pages are rebuilt once more, with no saved state, from whatever the current
        // adapter lists.
        resetPages(pageAdapter?.currentList, null)
    }

    override fun onFilterDismissed(id: String) {}

    override fun onComponentRemoved(id: String) {}

    override fun onTabUnselected(tab: TabLayout.Tab) {}

    override fun onTabReselected(tab: TabLayout.Tab?) {}

    override fun getPresenter(): ElementsPresenter<*>? = tabBarPresenter

    /**
     * True only while the lifecycle is resumed and a presenter is bound, that is, between
     * bindComponent and release.
     */
    override fun isResumed(): Boolean = lifecycle.isResumed && tabBarPresenter != null

    override fun onFilterResultsLoaded(value: String?, function: ((Any?) -> Unit)?) {}

    /**
     * After this, the null checks on the presenter and component make the later callbacks return
     * early.
     */
    override fun release() {
        super.release()
        tabBarPresenter?.release()
        tabBarPresenter = null
        tabBarComponent = null
    }

    @Parcelize
    data class State(
        var selectedTab: Int? = null,
        var pageAdapterStates: SparseArray<Parcelable>? = null,
        var pageState: Parcelable? = null,
        val filterSelectedValues: MutableMap<String, String?> = mutableMapOf()
    ) : Parcelable

    companion object {
        /**
         * Used by updateComponent when no tab has been selected.
         */
        private const val DEFAULT_SELECTED_TAB = 0
    }
}
