package tv.mirada.iris.assembler

import androidx.fragment.app.Fragment

import tv.mirada.iris.android.televisa.toolbar.ToolbarController

/**
 * Makes the toolbar controllers of the screens.
 */
object ToolbarAssembler {

    @JvmStatic
    fun createToolbarController(fragment: Fragment): ToolbarController = ToolbarController(fragment)
}
