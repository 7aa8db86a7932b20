package tv.mirada.iris.android.televisa.remoteControl.oldRemote.contract

import java.util.Date
import tv.mirada.iris.android.androidinterface.model.Channel
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.androidinterface.model.PlaybackStatus
import tv.mirada.iris.android.androidinterface.model.Recording

/**
 * The remote control screen of a set-top box: the screen ([View]) and the presenter of the
 * screen that holds it ([Presenter]).
 */
interface RemoteContract {

    /**
     * The remote control screen, as its presenter drives it.
     */
    interface View {
        fun refreshRemote()
        fun refreshContent()

        /** The box can't be reached (no box, or it didn't answer). */
        fun showErrorState()
        fun showStbNotAvailableError()
        fun showExternalAppState()
        fun showLoadingScreen()
        fun showStandbyState()
        fun showLoadingState()

        /** What the box plays, when it plays live content that is restricted. */
        fun showLiveState(
            status: PlaybackStatus,
            epg: Content?,
            channel: Channel?,
            recording: Recording?,
            delivery: ContentDelivery?,
            position: Date?,
            fullScreen: Boolean,
            profileId: String?,
        )

        /** What the box plays: [status] is its status, [position] the time it plays now. */
        fun showPlaybackState(
            status: PlaybackStatus,
            epg: Content?,
            channel: Channel?,
            recording: Recording?,
            delivery: ContentDelivery?,
            position: Date?,
            fullScreen: Boolean,
            profileId: String?,
        )

        fun showErrorPopup()
        fun playContent(content: Content, delivery: ContentDelivery?, forceOpen: Boolean)

        /** Asks for the PIN that the box shows, to pair with it. */
        fun showPinPopup()
        fun showDeliveryOptions(deliveries: ArrayList<ContentDelivery>)

        /** The box refused the PIN: says so and asks again. */
        fun showPinErrorPopup()
        fun dismissPinDialog()
        fun showChannelSearchResults(channels: List<Channel>)
        fun hideChannelSearch()
        fun showParentalControl()
        fun showParentalPopup(doOnComplete: () -> Unit)
        fun showLanguagePopup(playbackStatus: PlaybackStatus?)
        fun setEpisodeButtonsVisibility(showPrev: Boolean, showNext: Boolean)
        fun sendRecordingInfoBroadcast(epg: Content?, recording: Recording?)
        fun sendExtendedInfoBroadcast(epg: Content, delivery: ContentDelivery?)
        fun showAssetExpiredWarning()
    }

    /**
     * The screen that holds the remote control: channel search, the box's tracks, playback and
     * the surrounding navigation.
     */
    interface Presenter {
        /** Looks for channels whose name or number contains [search]. */
        fun searchForChannel(search: String)
        fun onSearchClicked()
        fun stopChannelSearch()

        /** Tunes the box to [channel]. */
        fun channelSelected(channel: Channel?)

        /** The user asked to wake the box (it stands by or can't be reached). */
        fun stbNotAvailable()
        fun showNavigationBar()
        fun showTabs()
        fun setupErrorView()
        fun onStandbyShown()
        fun setPlayerAudioTrack(language: String, value: String)
        fun setPlayerSubtitleTrack(value: String)
        fun playContent(content: Content, delivery: ContentDelivery?, forceOpen: Boolean)
    }
}
