/*
 * Builds home-screen sections on top of ElementsDefaultHomeProviderBase. getCustomSections lists
 * five menu entries made by the base's buildMenuItem. getNetflixSection takes the section the base
 * class produces and returns a copy whose select action carries the NetflixSandboxUrl constant;
 * every other value of that section is carried over unchanged.
 */
package tv.mirada.iris.screens.home

import android.content.Context
import tv.mirada.iris.android.androidinterface.model.ElementsSection
import tv.mirada.iris.android.androidinterface.model.ElementsSelectAction
import tv.mirada.iris.screens.elements.ElementsDefaultHomeProviderBase

class ElementsDefaultHomeProviderImpl(context: Context) : ElementsDefaultHomeProviderBase(context) {
    override fun initComponents() {
    }

    /**
     * The entries come out in this order: guide, live, rentals, my stuff, subscription. Each is
     * built from a section field of the base class, with this provider passed in.
     */
    override fun getCustomSections() = listOf(
            buildMenuItem(this, guideSection),
            buildMenuItem(this, liveSection),
            buildMenuItem(this, rentalsSection),
            buildMenuItem(this, myStuffSection),
            buildMenuItem(this, subscriptionSection))


    /**
     * The section is rebuilt argument by argument, in position order, from the inherited one, so
     * any change to the ElementsSection or ElementsSelectAction constructor parameters has to be
     * mirrored in these calls.
     */
    override fun getNetflixSection(): ElementsSection {
        val netflixSection = super.getNetflixSection()

        val netflixSectionAction = netflixSection.select
        return ElementsSection(
                netflixSection.ordinal,
                netflixSection.imagePath,
                netflixSection.imageUrl,
                netflixSection.focusedImagePath,
                netflixSection.focusedImageUrl,
                netflixSection.selectedImagePath,
                netflixSection.selectedImageUrl,
                netflixSection.title,
                netflixSectionAction?.run {
                    // When the inherited section has no select action, run is skipped and the copy
                    // has none either; otherwise the action is copied with only its third argument
                    // swapped for NetflixSandboxUrl.
                    ElementsSelectAction(
                            netflixSectionAction.type,
                            netflixSectionAction.context,
                            NetflixSandboxUrl,
                            netflixSectionAction.appReference,
                            netflixSectionAction.appFriendlyName,
                            netflixSectionAction.channelId,
                            netflixSectionAction.pageId,
                            netflixSectionAction.personalised,
                            netflixSectionAction.requestMethod,
                            netflixSectionAction.params,
                            netflixSectionAction.packageId,
                            netflixSectionAction.operatorPackageId,
                            netflixSectionAction.title, netflixSectionAction.openInApp, netflixSectionAction.destination, netflixSectionAction.data, netflixSectionAction.packageName)
                },
                netflixSection.remoteKey,
                netflixSection.hideSectionName,
                netflixSection.packageId,
                netflixSection.parentalRating,
                netflixSection.isAdult)
    }

    companion object {
        private const val NetflixSandboxUrl = "https://www.sandbox.netflix.com/partner/home"
    }
}
