/*
 * Holds the fields shared by every recording kind and derives state from them. The status code
 * drives the ongoing, completed and error checks. The start plus the duration gives the end time
 * that isFinished compares with the clock, and the conflict count and participant list decide
 * hasConflict. The derived methods call getStartTime and getSeriesId rather than reading fields,
 * so subclass overrides of those getters flow through. equals and hashCode compare field values,
 * with the hash built from a subset of the compared fields.
 */
package tv.mirada.iris.android.androidinterface.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Common part of finished recordings, scheduled recordings and linked recording parents.
 * status is 0 scheduled, 1 recording, 2 recorded, 3 failed and 4 incomplete. Durations are in
 * seconds.
 */
public abstract class RecordingEntity implements Serializable, Cloneable {

    public Long id;
    public Date lastModified;
    public boolean deleted;
    public String deviceId;
    public String name;
    public String title;
    public String details;
    public String contentId;
    public Images images;
    public Date start;
    public Date scheduledStart;
    /**
     * Read by getEndTime; when null the entity has no end time and isFinished stays false.
     */
    public Integer duration;
    public Integer recDuration;
    /**
     * Backs getPeriod and setPeriod. LinkedRecordingParent keeps its own period instead.
     */
    public RecordingPeriod recordingPeriod;
    public int status;
    public int conflictState;
    /**
     * A count above zero marks a conflict in hasConflict; null or zero defers to the participant
     * list below.
     */
    public Integer conflictCount;
    /**
     * Raw list; when it is non-empty it marks a conflict on its own, whatever conflictCount holds.
     */
    public ArrayList recordingConflictParticipantsIds;
    public Integer statusCode;
    public Integer errorCode;
    public Integer position;
    public Integer fromEpisodeNumber;
    public Integer startSeason;
    public boolean watched;
    public boolean viewed;
    public boolean isProtected;
    public boolean active;
    public boolean locked;
    public boolean periodic;
    public boolean pending;
    public boolean deletedSoon;
    public boolean forced;
    public boolean isMirroringBlocked;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public DeepLinkData getDeepLinkData() {
        return null;
    }

    public String getChannelId() {
        return null;
    }

    public Date getStart() {
        return start;
    }

    /**
     * Derived methods call this rather than reading start, so a subclass override also moves the
     * end time and the isFinished answer.
     */
    public Date getStartTime() {
        return start;
    }

    /**
     * The start time plus duration, or null when either is missing.
     */
    public Date getEndTime() {
        Date startTime = getStartTime();
        if (startTime == null || duration == null) {
            return null;
        }
        // Multiplying by a long keeps the product from int overflow. For example, a start of 20:00
        // with a duration of 5400 gives 21:30.
        return new Date(startTime.getTime() + duration * 1000L);
    }

    public TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }

    public RecordingPeriod getPeriod() {
        return recordingPeriod;
    }

    public void setPeriod(RecordingPeriod period) {
        this.recordingPeriod = period;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isWatched() {
        return watched;
    }

    public boolean isViewed() {
        return viewed;
    }

    public int getState() {
        return status;
    }

    public int getRecordingStatus() {
        return status;
    }

    public Integer getRecordedDuration() {
        return recDuration;
    }

    /**
     * The error code, or 0 when there is none.
     */
    public int getErrorReason() {
        return errorCode != null ? errorCode : 0;
    }

    public boolean isOngoing() {
        return status == 1;
    }

    public boolean isInProgress() {
        return isOngoing();
    }

    public boolean isCompleted() {
        return status == 2;
    }

    /**
     * True once the end time has passed. Without an end time the entity never counts as finished.
     */
    public boolean isFinished() {
        Date endTime = getEndTime();
        // The comparison is inclusive, so an end time equal to the current millisecond already
        // counts as finished.
        return endTime != null && endTime.getTime() <= System.currentTimeMillis();
    }

    public boolean hasConflict() {
        return (conflictCount != null && conflictCount > 0)
                || (recordingConflictParticipantsIds != null && !recordingConflictParticipantsIds.isEmpty());
    }

    public boolean isInConflict() {
        return hasConflict();
    }

    public boolean hasError() {
        return status == 3;
    }

    public Boolean getStatusFlag() {
        return null;
    }

    public String getEpisodeName() {
        return null;
    }

    /**
     * Null here, so the series checks below are false unless a subclass returns an id.
     */
    public Integer getSeriesId() {
        return null;
    }

    public boolean isSeriesRecording() {
        return getSeriesId() != null;
    }

    public boolean isPartOfSeries() {
        return isSeriesRecording();
    }

    /**
     * Chains through isPartOfSeries and isSeriesRecording to getSeriesId, so overriding
     * getSeriesId changes all three answers.
     */
    public boolean hasEpisodeDetails() {
        return isPartOfSeries();
    }

    /**
     * The name when set, otherwise the title.
     */
    public String getDisplayName() {
        return name != null ? name : getTitle();
    }

    /**
     * Sort order follows the display name; the key is null when both name and title are null.
     */
    public String getSortKey() {
        return getDisplayName();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy: the Dates, images and conflict list are shared with
        // the copy, not duplicated.
        return super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RecordingEntity)) return false;
        RecordingEntity that = (RecordingEntity) o;
        // Compares identity, timing, status, conflict data and most flags; images, position,
        // fromEpisodeNumber, startSeason and pending are left out. recordingPeriod is an enum, so
        // == compares its constants.
        return deleted == that.deleted &&
                status == that.status &&
                conflictState == that.conflictState &&
                watched == that.watched &&
                viewed == that.viewed &&
                isProtected == that.isProtected &&
                active == that.active &&
                locked == that.locked &&
                periodic == that.periodic &&
                deletedSoon == that.deletedSoon &&
                forced == that.forced &&
                isMirroringBlocked == that.isMirroringBlocked &&
                Objects.equals(id, that.id) &&
                Objects.equals(lastModified, that.lastModified) &&
                Objects.equals(deviceId, that.deviceId) &&
                Objects.equals(name, that.name) &&
                Objects.equals(title, that.title) &&
                Objects.equals(details, that.details) &&
                Objects.equals(contentId, that.contentId) &&
                Objects.equals(start, that.start) &&
                Objects.equals(scheduledStart, that.scheduledStart) &&
                Objects.equals(duration, that.duration) &&
                Objects.equals(recDuration, that.recDuration) &&
                recordingPeriod == that.recordingPeriod &&
                Objects.equals(conflictCount, that.conflictCount) &&
                Objects.equals(recordingConflictParticipantsIds, that.recordingConflictParticipantsIds) &&
                Objects.equals(statusCode, that.statusCode) &&
                Objects.equals(errorCode, that.errorCode);
    }

    @Override
    public int hashCode() {
        // Hashes only fields that equals also compares, so equal entities get equal hashes; any
        // field added here must also be compared in equals.
        return Objects.hash(id, lastModified, deleted, deviceId, name, title, details, contentId, start, scheduledStart,
                duration, recDuration, recordingPeriod, status, conflictState, conflictCount, statusCode, errorCode,
                isProtected, active);
    }
}
