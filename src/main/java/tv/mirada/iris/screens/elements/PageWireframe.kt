package tv.mirada.iris.screens.elements

import tv.mirada.iris.android.androidinterface.model.DeepLinkData
import tv.mirada.iris.android.androidinterface.model.ElementsSection
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.presenters.PageContract

/**
 * A page's navigation, through the app's navigation manager.
 */
class PageWireframe : PageContract.Wireframe {

    /**
     * The app's own sections are named by their number; a page of the platform by its id.
     */
    override fun openSection(sectionId: String, sectionType: ElementsSection.Type, showCollectionBar: Boolean) {
        val number = sectionId.toIntOrNull()
        if (sectionType == ElementsSection.Type.HOME && number == null) {
            Assemblers.navigationManager.openPage(sectionId, null)
        } else {
            Assemblers.navigationManager.openSection(sectionType, number, null, showCollectionBar)
        }
    }

    override fun openPlayer(
        contentId: String,
        contentType: String,
        launchFromStart: Boolean,
        isLive: Boolean,
        autoPlay: Boolean
    ) {
        Assemblers.navigationManager.openPlayer(contentId, contentType, launchFromStart, isLive, autoPlay)
    }

    override fun openDeepLink(deepLinkData: DeepLinkData?) {
        // Nothing to open without its data
        deepLinkData ?: return
        Assemblers.navigationManager.openDeepLink(deepLinkData, null)
    }
}
