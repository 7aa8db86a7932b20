package unnamed

import tv.mirada.iris.android.androidcomponents.player.BasicPlayerUIContract

/**
 * A lambda chosen by [index]:
 * 0, the debug overlay text of a BasicPlayerUIContract.Presenter (HTML, one line per value);
 * 1, runs the wrapped Runnable (a parental prompt that was passed).
 */
class RunnableWrapper(private val target: Any?, private val index: Int) : () -> Any? {

    override fun invoke(): Any? = when (index) {
        0 -> (target as BasicPlayerUIContract.Presenter?)?.let { presenter ->
            "Type: ${presenter.contentType}<br>" +
                "Position: ${presenter.position} / ${presenter.duration} ms<br>" +
                "Buffered: ${presenter.bufferedPosition} ms<br>" +
                "Speed: ${presenter.playbackSpeed}<br>" +
                "Stream: ${presenter.streamUrl}"
        } ?: ""
        1 -> (target as Runnable?)?.run()
        else -> throw IllegalArgumentException("Unknown lambda $index")
    }
}
