/*
 * Adds channel, padding and parent links to the common recording fields. It overrides
 * getStartTime, getChannelId and getSeriesId, so the inherited end-time, finished and series
 * checks use them. getSeriesParent reads the shared recording service, so its answer depends on
 * what AndroidIrisInterface holds at call time. Equality extends the base comparison with every
 * field declared here.
 */
package tv.mirada.iris.android.androidinterface.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface;
import tv.mirada.iris.android.androidinterface.service.RecordingRepository;

/**
 * A recording that has not been made yet. The start falls back to the common start when
 * startTime is unset, and the end is the start plus the duration.
 */
public class ScheduledRecording extends RecordingEntity {

    public Date startTime;
    public String channelId;
    public ArrayList alternatives;
    public Integer startPadding;
    public Integer endPadding;
    public Integer preRecordingTime;
    public Integer postRecordingTime;
    public Long parentId;
    public Integer linkedParentId;

    @Override
    public Date getStartTime() {
        return startTime != null ? startTime : start;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    @Override
    public String getChannelId() {
        return channelId;
    }

    public Integer getRating() {
        return null;
    }

    public Boolean getRestricted() {
        return null;
    }

    public boolean isEventBased() {
        return false;
    }

    @Override
    public Integer getSeriesId() {
        // A non-null linkedParentId makes isSeriesRecording, isPartOfSeries and hasEpisodeDetails
        // all true.
        return linkedParentId;
    }

    /**
     * Looks the parent up in the registered recording repository; null without one.
     */
    public LinkedRecordingParent getSeriesParent() {
        Object service = AndroidIrisInterface.recordingService;
        // The instanceof check also covers a null service, which yields null instead of a cast
        // failure.
        return service instanceof RecordingRepository ? ((RecordingRepository) service).getLinkedParentOf(this) : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ScheduledRecording)) return false;
        // Base fields are checked first, so two scheduled recordings that differ only in a common
        // field are unequal.
        if (!super.equals(o)) return false;
        ScheduledRecording that = (ScheduledRecording) o;
        return Objects.equals(startTime, that.startTime) &&
                Objects.equals(channelId, that.channelId) &&
                Objects.equals(alternatives, that.alternatives) &&
                Objects.equals(startPadding, that.startPadding) &&
                Objects.equals(endPadding, that.endPadding) &&
                Objects.equals(preRecordingTime, that.preRecordingTime) &&
                Objects.equals(postRecordingTime, that.postRecordingTime) &&
                Objects.equals(parentId, that.parentId) &&
                Objects.equals(linkedParentId, that.linkedParentId);
    }

    @Override
    public int hashCode() {
        // alternatives, preRecordingTime and postRecordingTime are left out of the hash; this
        // still holds with equals because it compares them anyway.
        return Objects.hash(super.hashCode(), startTime, channelId, startPadding, endPadding, parentId, linkedParentId);
    }
}
