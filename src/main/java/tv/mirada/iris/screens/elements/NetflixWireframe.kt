/*
 * Opens a title by passing its asset id to the shared navigation manager, with null as the second
 * argument.
 */
package tv.mirada.iris.screens.elements

import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.presenters.NetflixContract

class NetflixWireframe : NetflixContract.Wireframe {

    override fun openTitle(assetId: String) {
        Assemblers.navigationManager.navigate(assetId, null)
    }
}
