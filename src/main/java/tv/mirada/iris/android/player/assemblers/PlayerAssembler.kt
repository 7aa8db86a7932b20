/*
 * Declares a prepare step and a getter for an OfflineLicenseManagerStub.
 */
package tv.mirada.iris.android.player.assemblers

import tv.mirada.iris.android.player.offlineLicenses.OfflineLicenseManagerStub

interface PlayerAssembler {
    fun prepare()
    fun getOfflineLicenseManager(): OfflineLicenseManagerStub
}
