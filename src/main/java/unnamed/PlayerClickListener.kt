package unnamed

import android.view.View

import tv.mirada.iris.android.androidcomponents.player.PlayerUIFragment
import tv.mirada.iris.android.androidcomponents.player.PlayerUIPresenter
import tv.mirada.iris.android.inspire.izzigo.R

/**
 * A click on a player control of a PlayerUIFragment. The clicked button tells the action: reload
 * retries playback, fast-forward and rewind skip, send-to-TV casts, the language button opens the
 * player settings; otherwise [index] 0 toggles play/pause. Each click restarts the controls'
 * timeout.
 */
class PlayerClickListener(private val target: Any?, private val index: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        val fragment = target as PlayerUIFragment
        val presenter = fragment.presenter
        when (view.id) {
            R.id.media_player_player_reload_button -> presenter?.onReload()
            R.id.media_player_fastforward_button -> (presenter as? PlayerUIPresenter)?.presenter?.skipForward()
            R.id.media_player_rewind_button -> (presenter as? PlayerUIPresenter)?.presenter?.skipBackward()
            R.id.media_player_player_sendtotv_button -> presenter?.castCurrentContent()
            R.id.media_player_language_and_subs_button -> fragment.showPlayerSettings()
            else -> when (index) {
                0 -> (presenter as? PlayerUIPresenter)?.togglePlayback()
                1 -> presenter?.castCurrentContent()
                2 -> fragment.showPlayerSettings()
                else -> throw IllegalArgumentException("Unknown click $index")
            }
        }
        fragment.scheduleHideControls()
    }
}
