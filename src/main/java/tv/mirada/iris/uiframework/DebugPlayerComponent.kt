package tv.mirada.iris.uiframework

import android.widget.TextView
import androidx.core.text.HtmlCompat
import unnamed.RunnableWrapper

class DebugPlayerComponent(
    val textView: TextView,
    textProvider: RunnableWrapper
) : Runnable {

    val textProvider: () -> Any? = textProvider
    val refreshDelayMs = 1000
    var running = false

    override fun run() {
        textView.text = HtmlCompat.a(textProvider.invoke() as String)
        // Clearing any pending post first keeps only one refresh queued, so repeated run() calls
        // never stack timers.
        textView.removeCallbacks(this)
        textView.postDelayed(this, refreshDelayMs.toLong())
    }
}
