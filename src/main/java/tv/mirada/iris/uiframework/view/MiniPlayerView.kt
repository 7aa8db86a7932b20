/*
 * Declares what a mini player offers: showing, hiding, expanding and collapsing, playing a channel
 * or a Playable with autoplay, mute and start position, pausing, stopping, and reporting play
 * state through a listener.
 */
package tv.mirada.iris.uiframework.view

import tv.mirada.iris.android.androidinterface.model.Channel
import tv.mirada.iris.android.androidinterface.model.Playable

interface MiniPlayerView {
    fun showPlayer()
    fun hide()
    fun setOnCloseListener(listener: () -> Unit)
    fun setExpanded(expanded: Boolean)
    fun collapse()
    fun playChannel(channel: Channel, autoPlay: Boolean, muted: Boolean)
    fun setOnStateChangedListener(listener: (isPlaying: Boolean) -> Unit)
    fun getDimensions(): Pair<Int, Int>
    fun stop()
    fun pause()
    fun playContent(playable: Playable, autoPlay: Boolean, expanded: Boolean, muted: Boolean, position: Long)
    fun getPosition(): Long?
    fun setMuted(muted: Boolean)
}
