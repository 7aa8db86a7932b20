package unnamed

import android.view.View

import tv.mirada.iris.android.androidcomponents.player.BasicPlayerUIFragment
import tv.mirada.iris.android.inspire.izzigo.R

/**
 * A view change on a BasicPlayerUIFragment, chosen by [index]:
 * 0 and 6, shows the error views; 12, hides them; 5, clears their texts;
 * 1, shows the device-not-provisioned error; 4, hides it;
 * 2, shows the parental blocked overlay; 3, hides it;
 * 7 and 13, hides the fingerprint text;
 * 8, hides the casting overlay;
 * 9, shows the not-ready background (end of content);
 * 10, shows the not-subscribed error; 11, hides it;
 * 14, shows the loading views.
 */
class FragmentActionRunnable(private val target: Any?, private val index: Int) : Runnable {

    override fun run() {
        val fragment = target as BasicPlayerUIFragment
        when (index) {
            0, 6 -> fragment.errorLayout?.visibility = View.VISIBLE
            12 -> fragment.errorLayout?.visibility = View.GONE
            5 -> {
                fragment.errorCodeText?.text = ""
                fragment.errorMessageText?.text = ""
            }
            1 -> show(fragment, R.id.media_player_device_not_provisioned_error_layout, View.VISIBLE)
            4 -> show(fragment, R.id.media_player_device_not_provisioned_error_layout, View.GONE)
            2 -> show(fragment, R.id.media_player_parental_blocked_layout, View.VISIBLE)
            3 -> show(fragment, R.id.media_player_parental_blocked_layout, View.GONE)
            7, 13 -> show(fragment, R.id.fingerprinting_text_view, View.GONE)
            8 -> show(fragment, R.id.cast_connected_view, View.GONE)
            9 -> fragment.playerNotReadyBackground?.visibility = View.VISIBLE
            10 -> show(fragment, R.id.media_player_not_subscribed_layout, View.VISIBLE)
            11 -> show(fragment, R.id.media_player_not_subscribed_layout, View.GONE)
            14 -> fragment.progressLayout?.visibility = View.VISIBLE
            else -> throw IllegalArgumentException("Unknown task $index")
        }
    }

    private fun show(fragment: BasicPlayerUIFragment, id: Int, visibility: Int) {
        if (fragment.rootLayout == null) return
        fragment.findViewInRoot(id)?.visibility = visibility
    }
}
