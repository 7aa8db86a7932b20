package tv.mirada.iris.uiframework.components.pagecomponent

import android.view.ViewGroup

/**
 * Makes the view that shows each kind of page component.
 */
interface PageComponentsFactory {

    /**
     * The view type of [component]; components of one type share views.
     */
    fun getViewType(component: Component): Int

    /**
     * A new view for components of [viewType], or null when that type has no view.
     */
    fun createComponentView(parent: ViewGroup, viewType: Int): ComponentView?
}
