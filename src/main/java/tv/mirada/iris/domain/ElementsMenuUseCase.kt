package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.model.ElementsComponentData
import tv.mirada.iris.android.androidinterface.model.ElementsMenuComponent
import tv.mirada.iris.android.androidinterface.service.ElementsRepository

/**
 * The home's menu as the Elements service holds it: the menu component of the current home and
 * the data (sections) behind its link. Both are null until a home with a menu is loaded.
 */
class ElementsMenuUseCase(private val elementsRepository: ElementsRepository) {

    fun getMenuComponent(): ElementsMenuComponent? = elementsRepository.getMenuComponent()

    fun getComponentData(): ElementsComponentData? = elementsRepository.getComponentData()
}
