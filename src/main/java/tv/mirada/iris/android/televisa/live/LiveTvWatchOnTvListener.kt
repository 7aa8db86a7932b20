package tv.mirada.iris.android.televisa.live

import tv.mirada.iris.android.androidcomponents.player.PlayerUIPresenter
import tv.mirada.iris.android.androidcomponents.watchontv.WatchOnTvUseCase
import tv.mirada.iris.android.androidinterface.model.SessionSettings
import tv.mirada.iris.assembler.UseCaseAssembler

/**
 * The phone live TV's "watch on TV" button: sends the selected channel to the set-top box, and
 * when the box takes it, the screen goes back to its root (LiveTVFragment_Phone.WatchOnTvCompletion).
 */
internal class LiveTvWatchOnTvListener(private val fragment: LiveTVFragment_Phone) :
    PlayerUIPresenter.OnWatchOnTvClickedListener {

    override fun onWatchOnTvSelected() {
        val channelId = fragment.channelAdapter?.selectedChannelId ?: return
        val sessionSettings: SessionSettings? = fragment.playerFragment?.presenter?.sessionSettings
        // When the selected id is not among all channels, nothing is sent.
        val channel = UseCaseAssembler.getAllChannelsUseCase().getChannels().findChannelById(channelId) ?: return
        WatchOnTvUseCase(
            fragment,
            channel,
            sessionSettings,
            LiveTVFragment_Phone.WatchOnTvCompletion(fragment)
        )
    }
}
