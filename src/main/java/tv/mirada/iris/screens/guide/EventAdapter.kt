package tv.mirada.iris.screens.guide

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidcomponents.utility.DeliveryHelper
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.uiframework.utils.format.FormatterFactory
import tv.mirada.iris.uiframework.utils.inflate

/**
 * The events of one row of the phone guide, side by side: each shows its title and its time,
 * the one airing at [currentDate] marked. [rangeStart] and [rangeEnd] bound the time the row has
 * asked for, [bufferMillis] beyond its first and last events.
 */
class EventAdapter(val guideListener: GuideListener) : RecyclerView.Adapter<EventAdapter.EventViewHolder>() {

    /**
     * What owns the rows of event lists.
     */
    interface GuideListener

    val events: MutableList<Event> = ArrayList()

    val rangeStart: Calendar = Calendar.getInstance()
    val rangeEnd: Calendar = Calendar.getInstance()

    val bufferMillis: Long = TimeUnit.MINUTES.toMillis(30L)

    var currentDate: Date = Date()

    /**
     * Shows [newEvents] in place of the events shown, and bounds the range to them.
     */
    fun setEvents(newEvents: List<Event>) {
        events.clear()
        events.addAll(newEvents)
        if (events.isNotEmpty()) {
            rangeStart.timeInMillis = events.first().start.time - bufferMillis
            rangeEnd.timeInMillis = events.last().end.time + bufferMillis
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = events.size

    override fun getItemId(position: Int): Long = events[position].start.time

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder =
        EventViewHolder(parent.inflate(R.layout.guide_event_item, false))

    override fun onBindViewHolder(holder: EventViewHolder, position: Int) {
        val event = events[position]
        holder.title.text = DeliveryHelper.getContentTitle(event.content, holder.itemView.context)
        holder.time.text = FormatterFactory.getInstance().formatTimeRange(event.start, event.end)
        holder.itemView.isActivated = currentDate.time >= event.start.time && currentDate.time < event.end.time
    }

    class EventViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.guideEventTitle)
        val time: TextView = view.findViewById(R.id.guideEventTime)
    }
}
