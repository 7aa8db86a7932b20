/*
 * Connects the player's DAI manager to the AdvertisementControl API and receives its advertisement
 * callbacks. Setting a container also registers this object as the manager's advertisement
 * listener, and release clears both the container and the listener. An advertisement error undoes
 * what loadUrl in VideoStreamPlayerImpl set up, then restarts the license check. The periodIndex
 * counter is advanced by that stream player's onAdPeriodStarted and is read back through
 * getAdPeriodIndex.
 */
package tv.mirada.iris.android.player.exoplayer

import android.view.View
import android.view.ViewGroup

import com.google.android.exoplayer2.util.Log

import tv.mirada.iris.android.player.AdvertisementControl
import tv.mirada.iris.android.player.Player
import tv.mirada.iris.android.player.PlayerLogger
import tv.mirada.iris.android.player.adverts.AdvertisementManager
import tv.mirada.iris.android.player.model.StreamingPlayerAsset

/**
 * Factory that binds a new control to this player.
 */
internal fun ExoPlayer.AdvertisementControlImpl() : ExoPlayerAdvertisementControl {
    return ExoPlayerAdvertisementControl(this)
}

internal class ExoPlayerAdvertisementControl(private val player: ExoPlayer) : AdvertisementControl, AdvertisementManager.AdvertisementListener {
    var periodIndex: Int = 0
    var assetType: AdvertisementManager.AssetType = AdvertisementManager.AssetType.LIVE

    override fun setAdvertisementContainer(adContainer: Any?) {
        val daiManager = player.daiManager
        // Any argument that is not a ViewGroup becomes null, which clears the manager's container.
        val container = adContainer as? ViewGroup
        PlayerLogger.log("DaiAdvertisementManager", "setAdvertisementContainer: $container")
        daiManager.adContainer = container
        player.daiManager.advertisementListener = this
    }

    override fun addFriendlyObstructionView(obstruction: Any?) {
        val daiManager = player.daiManager
        val view = obstruction as? View
        Log.d("DaiAdvertisementManager", "addFriendlyObstructionView: $view")
        // Keyed by the view, with its string form as the value; a non-View argument is stored
        // under a null key with the value "null".
        daiManager.friendlyObstructions[view] = "" + view
    }

    override fun onAdvertisementError() {
        PlayerLogger.log("ExoPlayer", "onAdvertisementLoadingError")

        (player.asset as? StreamingPlayerAsset)?.url = null

        PlayerLogger.log("ExoPlayer", "Re-starting the player")
        player.releaseAdvertisements()
        // Stops only a started player, so an idle player is not stopped twice.
        if (player.state == Player.State.STARTED) {
            player.stopPlayer(true)
        }

        player.checkOfflineLicense()
    }

    override fun getAdPeriodIndex() : Int{
        return periodIndex
    }

    /**
     * Releases resources related to the advertisement.
     */
    override fun release() {
        val daiManager = player.daiManager
        PlayerLogger.log("DaiAdvertisementManager", "setAdvertisementContainer: null")
        daiManager.adContainer = null
        player.daiManager.advertisementListener = null
    }
}
