package unnamed

import android.view.View

import tv.mirada.iris.android.androidcomponents.player.BasicPlayerUIFragment

/**
 * Shows a message on a fragment, chosen by [index]:
 * 0, BasicPlayerUIFragment: the title and message in its error views.
 */
class MessageRunnable(
    private val target: Any?,
    private val message: String?,
    private val title: String?,
    private val index: Int
) : Runnable {

    override fun run() {
        when (index) {
            0 -> (target as BasicPlayerUIFragment).apply {
                errorCodeText?.text = title
                errorMessageText?.text = message
                errorLayout?.visibility = View.VISIBLE
            }
            else -> throw IllegalArgumentException("Unknown task $index")
        }
    }
}
