/*
 * Shows a resume card made of three parts: a header chosen by whether a next episode is offered, a
 * line with the given bookmark text or the computed time left, and a progress bar.
 */
package tv.mirada.iris.uiframework.screen.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.uiframework.databinding.ExtendedInfoBookmarkLayoutBinding
import tv.mirada.iris.uiframework.utils.setVisible

class ExtendedInfoBookmarkView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs, 0, 0) {

    private val binding: ExtendedInfoBookmarkLayoutBinding =
        ExtendedInfoBookmarkLayoutBinding.inflate(LayoutInflater.from(context), this, true)

    fun updateBookmark(bookmarkTime: String?, currentPosition: Int, totalDuration: Int, isNextEpisode: Boolean) = with(binding) {
        if (isNextEpisode)
            header.setText(R.string.extendedinfo_next_episode_header)
        else
            header.setText(R.string.extendedinfo_continue_watching_header)
        if (bookmarkTime != null) {
            contentInfo.text = bookmarkTime
        } else {
            // Without bookmark text, the time left is split into whole hours and minutes, reading
            // the values as seconds. For example, 5400 total and 1200 played leave 4200, which is
            // 1 hour 10 minutes, and the hours part is left out when it is 0.
            val remainingTime = totalDuration - currentPosition
            val hoursLeft = remainingTime / 3600
            val minutesLeft = (remainingTime % 3600) / 60
            val timeString = "${if (hoursLeft > 0) "$hoursLeft${context.getString(R.string.label_hours_abbreviation)} " else ""}$minutesLeft${context.getString(R.string.label_minute_abbreviation)}"
            contentInfo.text = context.getString(R.string.extendedinfo_bookmark_time_left, timeString.trim())
        }
        progress.max = totalDuration
        progress.progress = currentPosition
        // The bar is shown only strictly between start and end, so an unstarted or finished item
        // hides it.
        progress.setVisible(progress.progress > 0 && progress.progress < progress.max)
    }
}
