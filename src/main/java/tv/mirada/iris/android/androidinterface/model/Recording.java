/*
 * Adds channel, event, episode, padding and playback details to a RecordingEntity. The channel id
 * falls back to the event's, and either the Event or just its id counts as having an event. The
 * linked parent is looked up through the recording service registered on AndroidIrisInterface.
 * Equality adds most of these fields to the superclass check, and hashCode mixes super.hashCode
 * with a subset of them.
 */
package tv.mirada.iris.android.androidinterface.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface;
import tv.mirada.iris.android.androidinterface.service.RecordingRepository;

/**
 * A recording that has been made or is being made. An event-based recording carries its event or
 * at least the event id; others are tied to a channel only.
 */
public class Recording extends RecordingEntity {

    /**
     * May be null, in which case getChannelId reads event.channelId instead.
     */
    public String channelId;
    /**
     * Enough on its own for hasEvent to be true while event is still null.
     */
    public String eventId;
    public Event event;
    public ContentDelivery delivery;
    public String path;
    public ArrayList genreIds;
    public String seasonNumber;
    public String episodeNumber;
    public String subtitle;
    public String description;
    public String seriesTitle;
    public ArrayList alternatives;
    public ArrayList linkedIds;
    public Long parentId;
    /**
     * This is what getSeriesId returns; parentId is a separate value.
     */
    public Integer linkedParentId;
    public Integer startPadding;
    public Integer endPadding;
    public ArrayList<Playable> playableList;
    public Date expirationDate;
    public String bookmarkId;

    /**
     * The own channel id, or the event's when none is set.
     */
    @Override
    public String getChannelId() {
        // When both are set, the own id wins even if it differs from the event's.
        if (channelId != null) {
            return channelId;
        }
        // Null when neither an own id nor an event is present.
        return event != null ? event.channelId : null;
    }

    public String getSeason() {
        return seasonNumber;
    }

    /**
     * Delegates to the inherited getStartTime, so both names always agree.
     */
    public Date getStartDate() {
        return getStartTime();
    }

    @Override
    public String getEpisodeName() {
        return subtitle;
    }

    @Override
    public Integer getSeriesId() {
        return linkedParentId;
    }

    public boolean hasEvent() {
        // For example, eventId "E1" with event null still counts as having an event.
        return event != null || eventId != null;
    }

    public boolean isEventRecording() {
        // Delegates to hasEvent, so the two can never disagree.
        return hasEvent();
    }

    /**
     * True when the recording has no images of its own, so the channel logo stands in.
     */
    public boolean usesChannelLogo() {
        return images == null;
    }

    /**
     * Looks the parent up in the registered recording repository; null without one.
     */
    public LinkedRecordingParent getLinkedParent() {
        // Null both when no service is registered and when the registered one is not a
        // RecordingRepository.
        Object service = AndroidIrisInterface.recordingService;
        return service instanceof RecordingRepository ? ((RecordingRepository) service).getLinkedParentOf(this) : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof rather than getClass, so a subclass instance can equal a plain Recording.
        if (!(o instanceof Recording)) return false;
        if (!super.equals(o)) return false;
        Recording that = (Recording) o;
        // delivery, alternatives and linkedIds are not compared, so recordings that differ only
        // there are equal.
        return Objects.equals(channelId, that.channelId) &&
                Objects.equals(eventId, that.eventId) &&
                Objects.equals(event, that.event) &&
                Objects.equals(path, that.path) &&
                Objects.equals(genreIds, that.genreIds) &&
                Objects.equals(seasonNumber, that.seasonNumber) &&
                Objects.equals(episodeNumber, that.episodeNumber) &&
                Objects.equals(subtitle, that.subtitle) &&
                Objects.equals(description, that.description) &&
                Objects.equals(seriesTitle, that.seriesTitle) &&
                Objects.equals(parentId, that.parentId) &&
                Objects.equals(linkedParentId, that.linkedParentId) &&
                Objects.equals(startPadding, that.startPadding) &&
                Objects.equals(endPadding, that.endPadding) &&
                Objects.equals(playableList, that.playableList) &&
                Objects.equals(expirationDate, that.expirationDate) &&
                Objects.equals(bookmarkId, that.bookmarkId);
    }

    @Override
    public int hashCode() {
        // Every field used here is also compared in equals, so equal recordings get equal hashes
        // even though event, genreIds and others are left out.
        return Objects.hash(super.hashCode(), channelId, eventId, path, seasonNumber, episodeNumber, parentId, linkedParentId,
                expirationDate, bookmarkId);
    }
}
