package unnamed

import tv.iris.logger.Logger
import androidx.appcompat.app.AlertDialog
import tv.mirada.iris.android.androidcomponents.player.BasicPlayerUIFragment
import tv.mirada.iris.android.androidcomponents.player.LivePlayerUIFragment
import tv.mirada.iris.android.androidcomponents.player.LivePlayerUIPresenter
import tv.mirada.iris.android.televisa.utility.CastSender
import tv.mirada.iris.android.androidinterface.model.Event
import tv.iris.logger.model.LogAppState
import tv.iris.logger.model.Sonda
import tv.mirada.iris.uiframework.utils.LastChannelTask
import tv.mirada.iris.android.androidinterface.model.Channel
import tv.mirada.iris.screens.guide.ChannelAdapter
import java.util.Calendar

/**
 * A posted action on [first] with the values [second] and [third], chosen by [index]:
 * 8, SondaManager, Sonda and LogAppState: sends the collected logs to the sonda endpoint and
 * empties the log cache once they are accepted;
 * 9, BasicPlayerUIFragment, error code and message: the player shows the message with its code;
 * 10, LivePlayerUIPresenter, Event and Channel: the parental PIN was given for them: sound comes
 * back and the blocked-content cover goes;
 * 11, LivePlayerUIFragment, message and error code: the player shows the playback error;
 * 17, CastSender, title and message: casting could not start: a popup tells why (only while the
 * fragment is resumed);
 * 21, ChannelAdapter, Channel and Calendar: the phone guide asks again for the channel's events
 * at that time and, once they have come, hands them to the channel's row;
 * 23, LastChannelTask, Event and channel id: the channel watched for a while is kept as the last
 * channel;
 */
class DeferredActionRunnable(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val index: Int
) : Runnable {

    constructor(index: Int, first: Any?, second: Any?, third: Any?) : this(first, second, third, index)

    override fun run() {
        when (index) {
            8 -> sendSondaLogs(second as Sonda, third as LogAppState)
            9 -> (first as BasicPlayerUIFragment).showMessage(third as String?, (second as Int?)?.toString())
            10 -> {
                val presenter = first as LivePlayerUIPresenter
                presenter.presenter?.setMuted(false)
                presenter.contractView.hideBlockedContent()
            }
            17 -> {
                val fragment = (first as CastSender).fragment
                if (fragment.isResumed) {
                    AlertDialog.Builder(fragment.requireContext())
                        .setTitle(second as String?)
                        .setMessage(third as String?)
                        .setPositiveButton(android.R.string.ok, null)
                        .show()
                }
            }
            11 -> (first as LivePlayerUIFragment).showPlaybackError(second as String?, third as String?)
            21 -> retryGuideRow(first as ChannelAdapter, second as Channel, third as Calendar)
            23 -> (first as LastChannelTask).execute(third as String, second as Event?)
            else -> throw IllegalArgumentException("Unknown action $index")
        }
    }

    private fun retryGuideRow(adapter: ChannelAdapter, channel: Channel, calendar: Calendar) {
        val position = adapter.channels.indexOf(channel)
        if (position < 0) return
        // the row sits one below its channel, under the search bar
        val events = adapter.eventsProvider.invoke(channel, calendar)
        if (events != null) {
            adapter.notifyItemChanged(position + 1, hashMapOf("UPDATE" to events))
        } else {
            adapter.notifyItemChanged(position + 1)
        }
    }

    private fun sendSondaLogs(sonda: Sonda, appState: LogAppState) {
        val dataAccess = Logger.sondaRequestDataAccess ?: return
        try {
            if (dataAccess.send(sonda, appState, Logger.cacheLogDataAccess.getAll())) {
                Logger.cacheLogDataAccess.deleteAll()
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

}
