package tv.mirada.iris.android.player.assemblers

import android.content.Context
import tv.mirada.iris.android.player.offlineLicenses.OfflineLicenseManagerStub

/**
 * The app's PlayerAssembler (PlayerManager, Assemblers.playerManager): prepare runs before a
 * player instance is made and sets up the offline licence manager that ExoPlayer is given; the
 * same manager serves every player.
 */
class DefaultPlayerAssembler(private val context: Context) : PlayerAssembler {
    private var offlineLicenseManager: OfflineLicenseManagerStub? = null

    override fun prepare() {
        if (offlineLicenseManager == null) {
            offlineLicenseManager = OfflineLicenseManagerStub(context)
        }
    }

    override fun getOfflineLicenseManager(): OfflineLicenseManagerStub {
        prepare()
        return offlineLicenseManager!!
    }
}
