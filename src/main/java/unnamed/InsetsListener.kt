package unnamed

import android.view.View

import androidx.core.view.WindowInsetsCompat

import tv.mirada.iris.android.androidcomponents.utility.InitialPadding

/**
 * Applies window insets to a view, chosen by [index]:
 * 0, 3 and 7, a status bar rectangle or veil: as tall as the status bar;
 * 1, a layout over the whole screen: padded clear of the system bars.
 */
class InsetsListener(private val index: Int) : (View, WindowInsetsCompat, InitialPadding) -> Unit {

    override fun invoke(view: View, insets: WindowInsetsCompat, padding: InitialPadding) {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        when (index) {
            0, 3, 7 -> {
                val params = view.layoutParams ?: return
                if (params.height != bars.top) {
                    params.height = bars.top
                    view.layoutParams = params
                }
            }
            1 -> view.setPadding(
                padding.left + bars.left,
                padding.top + bars.top,
                padding.right + bars.right,
                padding.bottom + bars.bottom
            )
            else -> throw IllegalArgumentException("Unknown insets listener $index")
        }
    }
}
