/*
 * Once run, renders the provider's HTML string into the text view and re-posts itself on that view
 * every second, so the text keeps refreshing.
 */
package tv.mirada.iris.uiframework

import android.widget.TextView
import androidx.core.text.HtmlCompat
import unnamed.RunnableWrapper

class DebugPlayerComponent(
    @JvmField val textView: TextView,
    textProvider: RunnableWrapper
) : Runnable {

    @JvmField val textProvider: () -> Any? = textProvider
    val refreshDelayMs = 1000
    @JvmField var running = false

    override fun run() {
        textView.text = HtmlCompat.fromHtml(textProvider.invoke() as String, HtmlCompat.FROM_HTML_MODE_LEGACY)
        // Dropping any pending post first keeps at most one refresh queued, even when run is
        // called again from outside.
        textView.removeCallbacks(this)
        textView.postDelayed(this, refreshDelayMs.toLong())
    }
}
