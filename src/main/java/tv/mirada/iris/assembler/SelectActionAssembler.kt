package tv.mirada.iris.assembler

import tv.mirada.iris.android.androidcomponents.utility.LaunchContentHelper
import tv.mirada.iris.presenters.SelectActionContract
import tv.mirada.iris.presenters.SelectActionPresenter

/**
 * Builds the presenter that runs a selected node's action, for screens outside the home pages.
 */
object SelectActionAssembler {

    @JvmStatic
    fun createPresenter(view: SelectActionContract.View, launchContentView: LaunchContentHelper.View): SelectActionPresenter =
        ElementsAssemblerImpl().createSelectActionPresenter(view, null, launchContentView)
}
