package tv.mirada.iris.android.televisa.remoteControl.oldRemote.presenter

import java.util.Calendar
import java.util.Date
import tv.mirada.iris.android.androidcomponents.utility.PlaybackContinuityHelper
import tv.mirada.iris.android.androidinterface.comms.NowPlayingCommandResponse
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.Recording
import tv.mirada.iris.android.androidinterface.model.epg.EPGEventConverter
import tv.mirada.iris.android.televisa.remoteControl.oldRemote.contract.RemoteContract
import tv.mirada.iris.android.televisa.remoteControl.oldRemote.wireframe.RemoteControlWireframe
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.assembler.UseCaseAssembler
import tv.mirada.iris.domain.channels.ChannelsHelper
import tv.mirada.iris.domain.remote.RemoteControlStatusManager
import tv.mirada.iris.uiframework.utils.runOnUIThread

/**
 * Drives the remote control screen from what the set-top box reports (it listens to
 * [RemoteControlStatusManager]): what the box plays, or the PIN pairing while the box answers
 * nothing, or the error state when the account has no box. The screen's commands go to the box
 * through [runCommand].
 */
class RemotePresenter(
    val view: RemoteContract.View,
    private val wireframe: RemoteControlWireframe,
) : RemoteControlStatusManager.Listener {

    /** Seconds that forward and rewind move by; the screen sets them from its resources. */
    var forwardTime = 0
    var rewindTime = 0

    var playbackContinuityHelper: PlaybackContinuityHelper? = null

    /** The screen is there to show what the box reports. */
    var isViewReady = false

    /** The screen is in the foreground: its controls are enabled. */
    var isForeground = false
    var channelsHelper: ChannelsHelper? = null

    /** The episodes around the one the box plays, and their recordings, when known. */
    var previousEpisode: Content? = null
    var nextEpisode: Content? = null
    var previousEpisodeRecording: Recording? = null
    var nextEpisodeRecording: Recording? = null

    /** What the box reported last; null before it answered. */
    var nowPlaying: NowPlayingCommandResponse? = null
        private set

    /** The content that the box plays, once loaded. */
    private var content: Content? = null

    /** The guide's event on air on the box's channel (the box names only its channel), once found. */
    private var event: Event? = null

    /** The PIN was asked for and not answered yet, or refused: the next silence asks no more. */
    private var pinAsked = false

    /** The loading state shows until the box answers. */
    fun initialize() {
        view.showLoadingState()
    }

    /** Asks the box what it plays; the answer comes to [onNowPlaying]. */
    fun refreshData() {
        RemoteControlStatusManager.getInstance().refresh()
    }

    /** Shows again what the box reported last, if it did. */
    fun updateStatus() {
        nowPlaying?.let { show(it) }
    }

    /** Runs a command for the box while the screen is there to show its effect. */
    fun runCommand(command: () -> Unit) {
        if (isViewReady) command()
    }

    /** The box's answer to a PIN: paired (what it plays follows), or refused. */
    fun pinIntroduced(paired: Boolean) {
        if (!isViewReady) return
        if (paired) {
            pinAsked = false
            view.dismissPinDialog()
        } else {
            view.showPinErrorPopup()
        }
    }

    override fun onNowPlaying(nowPlaying: NowPlayingCommandResponse?) {
        if (!isViewReady) return
        if (nowPlaying != null) {
            this.nowPlaying?.let { if (it.channelId != nowPlaying.channelId) content = null }
            this.nowPlaying = nowPlaying
            show(nowPlaying)
            findEvent(nowPlaying.channelId)
            return
        }
        // The box answers nothing until paired; with no box at all there is nothing to pair with.
        Assemblers.backgroundExecutor.execute {
            val box = runCatching { RemoteControlStatusManager.getInstance().findStb() }.getOrNull()
            runOnUIThread {
                if (!isViewReady) return@runOnUIThread
                if (box == null) {
                    view.showErrorState()
                    view.showStbNotAvailableError()
                } else if (!pinAsked) {
                    pinAsked = true
                    view.showPinPopup()
                }
            }
        }
    }

    private fun show(nowPlaying: NowPlayingCommandResponse) {
        val status = nowPlaying.playbackStatus
        val channel = channelsHelper?.getChannel(nowPlaying.channelId)
        val profileId = UseCaseAssembler.instance.currentProfile()?.id
        val live = event?.takeIf { it.channelId == nowPlaying.channelId }
        if (status.isLiveRestricted) {
            view.showLiveState(status, content ?: live?.content, channel, null, live, Date(), isForeground, profileId)
        } else {
            view.showPlaybackState(status, content ?: live?.content, channel, null, live, Date(), isForeground, profileId)
        }
        view.setEpisodeButtonsVisibility(previousEpisode != null || previousEpisodeRecording != null,
            nextEpisode != null || nextEpisodeRecording != null)
    }

    /** Finds in the guide the event on air on [channelId] when it isn't known yet; the screen then shows it. */
    private fun findEvent(channelId: String?) {
        val now = Date()
        if (channelId == null || channelId == event?.channelId && event!!.end.after(now)) return
        Assemblers.backgroundExecutor.execute {
            val grid = runCatching { UseCaseAssembler.getEpgEventsUseCase().fetchEvents(channelId, Calendar.getInstance()).data }.getOrNull()
            val found = grid?.events?.firstOrNull { !it.start.after(now) && it.end.after(now) }?.let(EPGEventConverter::convert)
            runOnUIThread {
                if (!isViewReady || found == null) return@runOnUIThread
                event = found
                updateStatus()
            }
        }
    }

    /** The details of a recording that the screen offers. */
    fun playRecording(recording: Recording) {
        wireframe.openDetails(null, recording)
    }

    /** The episode's full record is loaded: it plays. */
    fun startEpisodeOnPlayer(episode: Content?) {
        episode?.let { view.playContent(it, null, false) }
    }

    /** The loaded content of what the box plays: the screen shows it. */
    fun getPlayableInfoFromDelivery(loaded: Content?) {
        if (loaded != null) {
            content = loaded
            updateStatus()
        }
    }

    fun showContentDetails(content: Content?, delivery: ContentDelivery?, recording: Recording?) {
        wireframe.openDetails(content ?: delivery?.content, recording)
    }

    /** The user leaves the remote control. */
    fun onHideRequested() {
        wireframe.close()
    }
}
