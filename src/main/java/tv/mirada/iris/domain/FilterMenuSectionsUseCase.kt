package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.model.DeepLinkData
import tv.mirada.iris.android.androidinterface.model.ElementsSection
import tv.mirada.iris.android.androidinterface.model.ParentalControlBlockable
import tv.mirada.iris.domain.parental.BlockingStatus
import tv.mirada.iris.domain.parental.ParentalControl

/**
 * Leaves out the menu sections that the active profile may not open at all (adult sections while
 * adult content is disabled for it). Sections that only need the PIN stay in the menu.
 */
class FilterMenuSectionsUseCase(private val parentalControl: ParentalControl) {

    fun filter(sections: List<ElementsSection>): List<ElementsSection> =
        sections.filter { parentalControl.getStatus(SectionBlockable(it)) != BlockingStatus.ADULT_DISABLED }

    /**
     * A section as parental control judges it: blocked when it is marked adult.
     */
    private class SectionBlockable(section: ElementsSection) : ParentalControlBlockable {
        override val title: String? = section.title
        override val sortOrder: Int? = section.ordinal
        override val deepLinkData: DeepLinkData? = null
        override val isBlocked: Boolean? = section.isAdult
    }
}
