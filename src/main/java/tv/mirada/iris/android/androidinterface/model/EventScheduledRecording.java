/*
 * A recording scheduled against a guide event. While event is set, the getters read its start,
 * end, channel, title, rating and restriction. Without an event, the getters fall back to the
 * recording's own fields, or return null for channel, rating and restriction. The setters write to
 * both places, so reads stay the same whichever source is active.
 */
package tv.mirada.iris.android.androidinterface.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

public class EventScheduledRecording extends ScheduledRecording
{
    public Event event;
    public String seriesName;
    public String subtitle;
    public String description;
    public ArrayList alternatives = new ArrayList();

   @Override
    public final Date getStartTime() { return event != null ? event.start : startTime; }

    @Override
    public final Date getEndTime() { return event != null ? event.end : super.getEndTime(); }

    @Override
    public final String getChannelId() { return event != null ? event.channelId : null; }

    /**
     * The event's content title takes priority. The recording's own title is used when either the
     * event or its content is missing.
     */
    @Override
    public final String getTitle() {
        Content content = event != null ? event.content : null;
        return content != null ? content.title : title;
    }

    @Override
    public final Integer getRating() { return event != null ? event.getRating() : null; }

    @Override
    public final Boolean getRestricted() { return event != null ? event.getRestricted() : null; }

    public boolean recordingEnabled; 

    @Override
    public final boolean isEventBased() { return true; }

    @Override
    public final void setStartTime(Date start) { this.startTime = start; if (event != null) { event.start = start; } }

    @Override
    public final void setTitle(String title) {
        this.title = title;
        if (event != null && event.content != null) {
            event.content.title = title;
        }
    }

    @Override
    public final boolean equals(Object o) 
    {
        if (this == o) return true;
        // This uses instanceof rather than an exact class check, but super.equals still has to
        // agree.
        if (!(o instanceof EventScheduledRecording)) return false;
        if (!super.equals(o)) return false;
        EventScheduledRecording that = (EventScheduledRecording) o;
        return recordingEnabled == that.recordingEnabled &&
                Objects.equals(event, that.event) && 
                Objects.equals(seriesName, that.seriesName) && 
                Objects.equals(subtitle, that.subtitle) && 
                Objects.equals(description, that.description)&& 
                Objects.equals(alternatives, that.alternatives);
    }

    @Override
    public final int hashCode() {
        // Hashes the same fields that equals compares, with the superclass hash folded in.
        return Objects.hash(super.hashCode(), event, recordingEnabled, seriesName, subtitle, description, alternatives);
    }
}
