/*
 * Turns the screen's requests into calls on the shared RemoteControlStatusManager, the shared
 * ChannelsHelper and the navigation manager. Results go back only through the optional view, and
 * every view call is skipped while it is null, so it must be set before search results, hiding or
 * PIN dismissal can show. Tuning and track changes reach the box without touching the view. The
 * ChannelsHelper is made on first use and then shared.
 */
package tv.mirada.iris.android.televisa.remoteControl.oldRemote.presenter

import tv.mirada.iris.android.androidcomponents.utility.SetTopBoxPinHelper
import tv.mirada.iris.android.androidinterface.model.Channel
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.televisa.remoteControl.oldRemote.contract.RemoteContract
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.domain.channels.ChannelsHelper
import tv.mirada.iris.domain.remote.RemoteControlStatusManager

/**
 * The presenter of the screen that holds the remote control ([view], set once the remote control
 * screen is made): channel search over the user's channels, tuning and tracks sent to the set-top
 * box, and the app's navigation around the remote.
 */
class RemoteScreenPresenter : RemoteContract.Presenter {

    var view: RemoteContract.View? = null

    /**
     * Read on every use rather than kept, so each command goes to whatever instance getInstance
     * returns at that moment.
     */
    private val remote get() = RemoteControlStatusManager.getInstance()

    /**
     * Locking on the ChannelsHelper class means two threads asking at once get one instance: the
     * first call makes it and stores it as the shared one, and later calls reuse it.
     */
    private fun channels(): ChannelsHelper = synchronized(ChannelsHelper::class.java) {
        ChannelsHelper.instance ?: ChannelsHelper().also { ChannelsHelper.instance = it }
    }

    override fun searchForChannel(search: String) {
        view?.showChannelSearchResults(channels().search(search))
    }

    override fun onSearchClicked() {
        // Opening the search lists every channel before anything is typed.
        view?.showChannelSearchResults(channels().getChannels())
    }

    override fun stopChannelSearch() {
        view?.hideChannelSearch()
    }

    override fun channelSelected(channel: Channel?) {
        // A null channel, or one without an id, sends nothing to the box.
        channel?.id?.let { remote.setChannel(it) }
    }

    override fun stbNotAvailable() {
        SetTopBoxPinHelper.toggleStbBridge(null)
    }

    override fun showNavigationBar() {
        Assemblers.navigationManager.setNavigationEnabled(true)
    }

    override fun showTabs() {
        Assemblers.navigationManager.setNavigationEnabled(true)
    }

    override fun setupErrorView() {
        view?.hideChannelSearch()
    }

    override fun onStandbyShown() {
        view?.dismissPinDialog()
    }

    override fun setPlayerAudioTrack(language: String, value: String) {
        remote.setAudioTrack(value)
    }

    override fun setPlayerSubtitleTrack(value: String) {
        remote.setSubtitleTrack(value)
    }

    override fun playContent(content: Content, delivery: ContentDelivery?, forceOpen: Boolean) {
        // Content without an id opens nothing; a content with no type is opened with an empty
        // string as its type.
        val contentId = content.id ?: return
        Assemblers.navigationManager.openPlayer(contentId, content.type?.name ?: "", false, false, true)
    }
}
