/*
 * Turns each toolbar action from the presenter into a navigation manager call, opening settings,
 * remote control, voice search, or a non-adult, non-NDVR search that enters from the right.
 */
package tv.mirada.iris.screens.toolbar

import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.presenters.toolbar.ToolbarButtonsContract

class ToolbarButtonsWireframe : ToolbarButtonsContract.Wireframe {

    override fun openSettings() {
        Assemblers.navigationManager.showSettings(true, null)
    }

    override fun openSearch() {
        Assemblers.navigationManager.showSearch(isAdult = false, isNdvr = false, fromRight = true)
    }

    override fun openRemoteControl() {
        Assemblers.navigationManager.showRemoteControl(null, null, true)
    }

    override fun openVoiceSearch() {
        Assemblers.navigationManager.showVoiceSearch()
    }
}
