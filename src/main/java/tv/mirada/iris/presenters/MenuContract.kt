/*
 * Combines the select-action and Netflix view contracts with methods for showing menu items; the
 * presenter adds nothing to ElementsPresenter over ElementsLink.
 */
package tv.mirada.iris.presenters

import tv.mirada.iris.android.androidinterface.model.ElementsLink
import tv.mirada.iris.presenters.model.MenuItemModel

interface MenuContract {
    interface View : SelectActionContract.View, NetflixContract.View {
        fun showMenuItems(items: List<MenuItemModel>)
        fun showMenuItem (item: MenuItemModel)
    }

    interface Presenter : ElementsPresenter<ElementsLink> {
    }
}
