/*
 * Turns page components into handheld views in two steps that share the TYPE_ constants of the
 * companion. getViewType maps a component's class to a view-type number, and createComponentView
 * turns such a number back into a view. For strips and multistrips it also builds and attaches an
 * adapter. It then sets the view's size and initializes it with the fragment's lifecycle, the
 * mapper, the listener and the weak fragment reference. A component of any other class gets
 * TYPE_NONE, and for that number, as for any unknown one, no view is made.
 */
package tv.mirada.iris.screens.elements

import android.view.ContextThemeWrapper
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import java.lang.ref.WeakReference

import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.presenters.ComponentListener
import tv.mirada.iris.screens.elements.matrix.MatrixHandheldComponentView
import tv.mirada.iris.screens.elements.menu.MenuComponentHandheld
import tv.mirada.iris.screens.elements.multistrip.MultistripAdapter
import tv.mirada.iris.screens.elements.multistrip.MultistripHandheldComponentView
import tv.mirada.iris.screens.elements.strip.StripAdapter
import tv.mirada.iris.screens.elements.strip.StripHandheldComponentView
import tv.mirada.iris.screens.elements.tabbar.TabBarHandheldComponentView
import tv.mirada.iris.screens.elements.template.TemplateHandheldComponentView
import tv.mirada.iris.uiframework.components.Cell
import tv.mirada.iris.uiframework.components.pagecomponent.AdsComponent
import tv.mirada.iris.uiframework.components.pagecomponent.Component
import tv.mirada.iris.uiframework.components.pagecomponent.ComponentView
import tv.mirada.iris.uiframework.components.pagecomponent.MatrixComponent
import tv.mirada.iris.uiframework.components.pagecomponent.MenuComponent
import tv.mirada.iris.uiframework.components.pagecomponent.MultistripComponent
import tv.mirada.iris.uiframework.components.pagecomponent.PageComponentsFactory
import tv.mirada.iris.uiframework.components.pagecomponent.StripComponent
import tv.mirada.iris.uiframework.components.pagecomponent.TabBarComponent
import tv.mirada.iris.uiframework.components.pagecomponent.TemplateComponent
import tv.mirada.iris.uiframework.view.mappings.ElementsDataModelMapper

import tv.mirada.iris.screens.elements.ads.AdsComponentHandheld
import unnamed.ComponentData

/**
 * Makes the handheld view of each page component type, set up with the fragment's lifecycle, the
 * mapper and the listener.
 */
class PageComponentsFactoryImpl(
    private val dataModelMapper: ElementsDataModelMapper,
    private val fragmentRef: WeakReference<Fragment>,
    private val componentListener: ComponentListener
) : PageComponentsFactory {

    /**
     * The class checks run in order, and the first match wins. For example, a TabBarComponent gets
     * TYPE_TABBAR (5), and a component of an unlisted class gets TYPE_NONE (0).
     */
    override fun getViewType(component: Component): Int = when (component) {
        is StripComponent -> TYPE_STRIP
        is MultistripComponent -> TYPE_MULTISTRIP
        is MatrixComponent -> TYPE_MATRIX
        is MenuComponent -> TYPE_MENU
        is TabBarComponent -> TYPE_TABBAR
        is TemplateComponent -> TYPE_TEMPLATE
        is AdsComponent -> TYPE_ADS
        else -> TYPE_NONE
    }

    /**
     * Returns null, so no view, for TYPE_NONE and unknown numbers, and for an ads component once
     * the fragment has been collected.
     */
    override fun createComponentView(parent: ViewGroup, viewType: Int): ComponentView? {
        // Every view is built on a wrapper of the parent's context that carries the parent's
        // theme, not on the raw parent context.
        val context = ContextThemeWrapper(parent.context, parent.context.theme)
        val view = when (viewType) {
            // The same StripAdapter instance is kept on the view and attached to its RecyclerView
            // found by id, so both work on one adapter.
            TYPE_STRIP -> StripHandheldComponentView(context).apply {
                stripAdapter = StripAdapter(Cell.ImageType.SNAPSHOT, 0, 0)
                findViewById<RecyclerView>(R.id.stripRecyclerView).adapter = stripAdapter
            }
            // The multistrip layout also holds a RecyclerView under the id stripRecyclerView, and
            // it gets the new MultistripAdapter there.
            TYPE_MULTISTRIP -> MultistripHandheldComponentView(context).apply {
                multistripAdapter = MultistripAdapter()
                findViewById<RecyclerView>(R.id.stripRecyclerView).adapter = multistripAdapter
            }
            // These types need nothing before initialize below, which does all their setup.
            TYPE_MATRIX -> MatrixHandheldComponentView(context)
            TYPE_MENU -> MenuComponentHandheld(context)
            TYPE_TABBAR -> TabBarHandheldComponentView(context)
            TYPE_TEMPLATE -> TemplateHandheldComponentView(context)
            // When the weak reference is already cleared, the whole method returns null here,
            // before any size or initialize step.
            TYPE_ADS -> AdsComponentHandheld(context).apply {
                // The banners play only while the page is resumed
                pageLifecycle = this@PageComponentsFactoryImpl.fragmentRef.get()?.lifecycle ?: return null
            }
            else -> return null
        }
        // The menu reads its layout params while it is set up. A matrix scrolls its own grid, so it
        // (and a tab bar that holds one) fills the list's height when alone on it (PageAdapter).
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            if (viewType == TYPE_MATRIX || viewType == TYPE_TABBAR) ViewGroup.LayoutParams.MATCH_PARENT
            else ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // For the non-ads types, the lifecycle passed here is null if the fragment has been
        // collected, and the view is still initialized with it.
        view.initialize(
            ComponentData(fragmentRef.get()?.lifecycle, 16),
            dataModelMapper,
            componentListener,
            fragmentRef
        )
        return view
    }

    /**
     * Each type has its own number, which ties getViewType to createComponentView. A new component
     * type needs a constant and a branch in both methods.
     */
    companion object {
        private const val TYPE_NONE = 0
        private const val TYPE_STRIP = 1
        private const val TYPE_MULTISTRIP = 2
        private const val TYPE_MATRIX = 3
        private const val TYPE_MENU = 4
        private const val TYPE_TABBAR = 5
        private const val TYPE_TEMPLATE = 6
        private const val TYPE_ADS = 7
    }
}
