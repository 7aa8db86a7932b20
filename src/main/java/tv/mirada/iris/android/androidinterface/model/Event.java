/*
 * Holds one scheduled programme slot on a channel, with its time window, series link, packages and
 * catch-up and start-over playables. The time-state queries pass start and end to EventUtil, and
 * the catch-up check reads EventUtil.clock against catchUpStartTime and catchUpEndTime. getChannel
 * resolves channelId through the shared AndroidIrisInterface.channelService. Equality and hashing
 * combine the superclass result with most fields but leave out ordinal, packageList and
 * startOverAvailable.
 */
package tv.mirada.iris.android.androidinterface.model;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import tv.mirada.iris.android.androidinterface.comms.EventUtil;
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface;

/**
 * Represents an event on a channel, with optional catch-up and start-over data.
 */
public class Event extends ContentDelivery implements LiveContentDelivery {

    public Integer ordinal;
    public String channelId;
    public Date start;
    public Date end;
    public String seriesId;
    public PackageList packageList;
    public List catchUpPlayables;

    public List startOverPlayables;
    public boolean startOverAvailable = false;

    public Date catchUpStartTime;
    public Date catchUpEndTime;


    public Event() {
    }

    /**
     * eventId and content are inherited fields. Everything this constructor does not set keeps its
     * default: startOverAvailable is false and the other references are null.
     */
    public Event(Integer ordinal, String eventId, String channelId, Date start, Date end, Content content) {
        this.ordinal = ordinal;
        this.eventId = eventId;
        this.channelId = channelId;
        this.start = start;
        this.end = end;
        this.content = content;
    }

    @Override
    public final String getChannelId() { return this.channelId; }

    @Override
    public final Date getStart() { return this.start; }

    @Override
    public final Date getEnd() { return this.end; }

    /**
     * Returns null when there is no channel service. Otherwise it looks up channelId in the current
     * channel list, so a null channelId also yields null.
     */
    public final Channel getChannel() {
        if (AndroidIrisInterface.channelService != null) {
            AndroidIrisInterface.channelService.getCurrentChannelList();

            // find the current channel

            return AndroidIrisInterface.channelService.getCurrentChannelList().findChannelById(this.channelId);
        } else {
            return null;
        }
    }

    @Override
    public final int getProgress() {
        // Progress, liveness and the started, ended and future tests all depend on EventUtil, so a
        // null start or end is handled however EventUtil handles it.
        return EventUtil.getProgress(start, end);
    }

    @Override
    public final boolean isLive() {
        return EventUtil.isLive(start, end);
    }

    public final boolean hasEnded() {
        return EventUtil.hasEnded(end);
    }

    public final boolean hasStarted() {
        return EventUtil.hasStarted(start);
    }

    public final boolean isFuture() {
        return EventUtil.isFuture(start);
    }

    /**
     * isStarted, isUpcoming and isEnded are aliases that forward to hasStarted, isFuture and
     * hasEnded, so each pair always agrees.
     */
    public final boolean isStarted() {
        return hasStarted();
    }

    public final boolean isUpcoming() {
        return isFuture();
    }

    public final boolean isEnded() {
        return hasEnded();
    }

    /**
     * True while the event is inside its catch-up window.
     */
    public final boolean isCatchUpAvailable() {
        return isInCatchUpTime();
    }

    public final boolean isInCatchUpTime() {
        // Both bounds are exclusive and both must be set. For example, with a start of 1000 and an
        // end of 2000, a now of 1500 gives true, while a now of 1000 or 2000 gives false.
        long now = EventUtil.clock.currentTimeMillis();
        return catchUpStartTime != null
                && catchUpEndTime != null
                && catchUpStartTime.getTime() < now
                && catchUpEndTime.getTime() > now;
    }

    @Override
    public final String toString() {
        return "Event{" +
                "ordinal=" + ordinal +
                ", eventID='" + eventId + '\'' +
                ", channelID='" + channelId + '\'' +
                ", start=" + start +
                ", end=" + end +
                ", seriesId='" + seriesId + '\'' +
                ", packageList=" + packageList +
                ", catchUpPlayables=" + catchUpPlayables +
                ", startOverPlayables=" + startOverPlayables +
                ", startOverAvailable=" + startOverAvailable +
                ", catchUpStartTime=" + catchUpStartTime +
                ", catchUpEndTime=" + catchUpEndTime +
                '}';
    }

    @Override
    public final boolean equals(Object o) 
    {
        if (this == o) return true;
        // Comparing exact classes means a FakeEvent never equals a plain Event, even when every
        // field matches.
        if (o == null || getClass() != o.getClass()) return false;
        // The superclass fields must match before any of this class's own fields are compared.
        if (!super.equals(o)) return false;
        Event event = (Event) o;
        return Objects.equals(eventId, event.eventId) &&
                Objects.equals(channelId, event.channelId) &&
                Objects.equals(start, event.start) &&
                Objects.equals(end, event.end) &&
                Objects.equals(seriesId, event.seriesId) &&
                Objects.equals(catchUpPlayables, event.catchUpPlayables) &&
                Objects.equals(startOverPlayables, event.startOverPlayables) &&
                Objects.equals(catchUpStartTime, event.catchUpStartTime) &&
                Objects.equals(catchUpEndTime, event.catchUpEndTime);
    }

    @Override
    public final int hashCode() {
        // Hashes the same fields that equals compares, together with the superclass hash, so equal
        // events always hash alike.
        return Objects.hash(super.hashCode(), eventId, channelId, start, end, seriesId, catchUpPlayables, startOverPlayables, catchUpStartTime, catchUpEndTime);
    }
}
