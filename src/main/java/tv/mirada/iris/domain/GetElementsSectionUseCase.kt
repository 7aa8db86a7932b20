package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.model.ElementsSection

/**
 * Finds the menu section of the current home that leads to a section type: the one whose select
 * action's destination is the type's name.
 */
class GetElementsSectionUseCase(private val elementsMenuUseCase: ElementsMenuUseCase) {

    fun getSection(type: ElementsSection.Type): ElementsSection? =
        elementsMenuUseCase.getComponentData()?.sections?.firstOrNull { it.select?.destination == type.name }
}
