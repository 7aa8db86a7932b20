/*
 * Declares how the Google remote container and its screens talk to each other. Functionality holds
 * the states the container reports, and the button enums are the values screens pass to it. View
 * is the interface screens receive as their container: the left screen reads getFunctionality() to
 * pick its look and calls onButtonPressed() with a NewRemoteButtons value. ParentCommunicator
 * holds the reset, channel, PIN, mute and playback callbacks.
 */
package tv.mirada.iris.android.televisa.remoteControl.googleRemote.contracts

import java.util.Date

import tv.mirada.iris.android.androidinterface.model.Channel
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.androidinterface.model.PlaybackStatus
import tv.mirada.iris.android.androidinterface.model.Recording
import tv.mirada.iris.android.androidinterface.model.RemoteMenu
import tv.mirada.iris.android.androidinterface.model.VODProgramme
import tv.mirada.iris.android.televisa.remoteControl.customViews.RemoteTrickplays
import tv.mirada.iris.uiframework.domain.InfoPlayable

class GoogleRemoteContainerContract {

  interface Presenter

  /**
   * States returned by View.getFunctionality(). The left screen disables its numpad for OTHERAPP
   * and DEBUG and restores it for every other value.
   */
  enum class Functionality {
    PLAYING,
    NAVIGATING,
    OTHERAPP,
    OFF,
    ERROR,
    SEARCHING_STB,
    NOT_CONNECTED,
    READY,
    WRONG_PIN,
    PIN_CANCELED,
    SDP_ERROR,
    DEBUG
  }

  enum class TrickplaysOtherApp {
    FW,
    RW,
    PLAY
  }

  /**
   * Not the same type as RemoteTrickplays.TrickplaysButtons, which is the type
   * View.showTrickplayButton takes.
   */
  enum class TrickplaysButtons {
    FW,
    RW,
    PLAY,
    PAUSE
  }
  enum class ChannelControl {
    CHANNEL_DOWN,
    CHANNEL_UP
  }

  enum class VolumeButtons {
    VOLUME_UP,
    VOLUME_DOWN
  }

  enum class ExtraButtons {
    SO,
    TRANSFER,
    SUBAUDIO,
    GO_TO_LIVE
  }

  /**
   * Values passed to View.onButtonPressed. It repeats the channel, volume and extra buttons of the
   * smaller enums under the same names, and the trickplay buttons with a TRICKPLAY_ prefix, but as
   * separate constants of a separate type.
   */
  enum class NewRemoteButtons {
    CHANNEL_DOWN,
    CHANNEL_UP,
    GUIDE,
    KEYBOARD,
    SETTINGS,
    STANDBY,
    OPC,
    GOOGLE,
    APPS,
    SEARCH,
    FW,
    RW,
    PLAY_PAUSE,
    HOME,
    OK,
    BACK,
    LEFT,
    RIGHT,
    UP,
    DOWN,
    TRICKPLAY_FW,
    TRICKPLAY_RW,
    TRICKPLAY_PLAY,
    TRICKPLAY_PAUSE,
    SO,
    TRANSFER,
    SUBAUDIO,
    CONNECT,
    TURNON,
    VOLUME_UP,
    VOLUME_DOWN,
    NOTIFICATION,
    GO_TO_LIVE
  }

  interface View {

    fun showTrickplayButton(button: RemoteTrickplays.TrickplaysButtons)
    fun runWhenReady(runnable: () -> Unit)
    fun updatePlaybackStatus(status: PlaybackStatus)
    /**
     * Takes the same parameters as showOtherApp, showStandby, showLive and
     * RightScreen.showPlayback; every argument except appIsBackground may be null.
     */
    fun showNavigation(
      playbackStatus: PlaybackStatus?,
      content: Content?,
      channel: Channel?,
      recording: Recording?,
      delivery: ContentDelivery?,
      position: Date?,
      appIsBackground: Boolean
    )

    fun toInfoPlayable(listPlayables: List<*>): InfoPlayable?

    fun showRemoteMenu(menu: RemoteMenu)

    fun showOtherApp(
      playbackStatus: PlaybackStatus?,
      content: Content?,
      channel: Channel?,
      recording: Recording?,
      delivery: ContentDelivery?,
      position: Date?,
      appIsBackground: Boolean
    )

    fun showStandby(
      playbackStatus: PlaybackStatus?,
      content: Content?,
      channel: Channel?,
      recording: Recording?,
      delivery: ContentDelivery?,
      position: Date?,
      appIsBackground: Boolean
    )

    /**
     * The left screen calls this on each refreshButtons run, so the value returned decides whether
     * its numpad is disabled or restored.
     */
    fun getFunctionality(): Functionality
    fun onResume()
    fun onPause()
    fun showMenu(menu: RemoteMenu)
    fun setControlsEnabled(enabled: Boolean, isStandby: Boolean)
    fun toggleNumPad()
    fun showChannels(channelsList: List<*>)
    fun showLive(
      playbackStatus: PlaybackStatus?,
      content: Content?,
      channel: Channel?,
      recording: Recording?,
      delivery: ContentDelivery?,
      position: Date?,
      appIsBackground: Boolean
    )

    fun playContent(content: Content?, delivery: ContentDelivery?, isStartOver: Boolean)
    /**
     * The parameter is nullable, though the left screen always passes a concrete button.
     */
    fun onButtonPressed(buttonType: NewRemoteButtons?)
    fun onStart()
    fun getRegion(): String
    fun onStop()
    fun showMessage(message: String?)
    fun showProgress(playbackStatus: PlaybackStatus?)
    fun showLoading()
    fun hideLoading()
    fun showError()
    fun hideError()
    fun showRecordings(listPlayables: ArrayList<*>)
    fun showPin()
    fun onFinish()
    fun showContent(content: Content?, delivery: ContentDelivery?)
    fun showRecording(content: Content?, delivery: ContentDelivery?, recording: Recording?)
    fun setProgress(startOverPosition: Double)
    fun showVod(vodProgramme: VODProgramme?)
    fun showDetails(content: Content?, recording: Recording?)
    fun showHome()
  }

  /**
   * playContent here has the same signature as View.playContent, so the same content, delivery and
   * start-over flag can be forwarded unchanged.
   */
  interface ParentCommunicator {

    fun onRemoteReset()
    fun onChannelChanged()
    fun onPinRequested()
    fun setMuted(mute: Boolean)
    fun playContent(content: Content?, delivery: ContentDelivery?, isStartOver: Boolean)
  }
}
