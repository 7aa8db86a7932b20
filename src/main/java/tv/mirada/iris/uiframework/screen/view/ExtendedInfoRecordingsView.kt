/*
 * Shows a recording's start time and channel name from an event; a null event leaves the current
 * texts unchanged.
 */
package tv.mirada.iris.uiframework.screen.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import java.text.SimpleDateFormat
import java.util.Locale
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.uiframework.databinding.ExtendedInfoRecordingsLayoutBinding

class ExtendedInfoRecordingsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs, 0, 0) {

    val binding: ExtendedInfoRecordingsLayoutBinding =
        ExtendedInfoRecordingsLayoutBinding.inflate(LayoutInflater.from(context), this, true)

    private val dateFormat = SimpleDateFormat("dd MMM HH:mm", Locale.getDefault())
    /**
     * This formatter can be replaced. The default prints the start as day, abbreviated month and
     * 24-hour time, in the locale that was the default when the view was built.
     */
    var formatEventDate: (Event) -> String = { event -> dateFormat.format(event.start) }

    fun bindEvent(event: Event?) {
        if (event == null) {
            return
        }
        binding.run {
            recordingInfo.text = formatEventDate(event)
            // A null channel sets the channel text to null.
            recordingChannel.text = event.channel?.name
        }
    }
}
