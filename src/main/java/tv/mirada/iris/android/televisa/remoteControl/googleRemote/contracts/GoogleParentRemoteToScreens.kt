/*
 * Holds the interfaces a parent remote container uses to call into its screens. The left and
 * middle screens expose only refreshState(), the right screen receives the full playback state
 * through showPlayback(), and Refresh declares no members.
 */
package tv.mirada.iris.android.televisa.remoteControl.googleRemote.contracts

import java.util.Date

import tv.mirada.iris.android.androidinterface.model.Channel
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.androidinterface.model.PlaybackStatus
import tv.mirada.iris.android.androidinterface.model.Recording

class GoogleParentRemoteToScreens {
  interface LeftScreen {
    fun refreshState()
  }

  interface RightScreen {
    fun showPlayback(
      playbackStatus: PlaybackStatus?,
      content: Content?,
      channel: Channel?,
      recording: Recording?,
      delivery: ContentDelivery?,
      position: Date?,
      appIsBackground: Boolean
    )
  }

  interface MiddleScreen {
    fun refreshState()
  }

  interface Refresh;
}
