/*
 * Represents a recording parent that scheduled recordings and recordings point to through their
 * linkedParentId. It stores naming, channel, series and period data itself and answers several
 * RecordingEntity queries with fixed values, such as a null status flag and a null deep link.
 * getLinkedRecordings finds the children on each call by scanning the recording service's full
 * list, so no child list is kept here.
 */
package tv.mirada.iris.android.androidinterface.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface;
import tv.mirada.iris.android.androidinterface.service.RecordingRepository;
import tv.mirada.iris.android.androidinterface.service.Service;

/**
 * Recording entry that groups the scheduled recordings and recordings linked to it by its id.
 */
public class LinkedRecordingParent extends RecordingEntity {
    /**
     * Untyped list of linked ids; it takes part in equals and hashCode.
     */
    public ArrayList linkedIds=new ArrayList();
    public String folderName;
    public String programName;
    public String channelName;
    public String episodeName;
    public Integer seriesId;
    public String seriesTitle;
    public RecordingPeriod period;

    public LinkedRecordingParent() {
    }

        /**
         * name and details are inherited fields; programName, episodeName, seriesId and the other
         * fields stay null.
         */
        public LinkedRecordingParent(final String name, final String channelName, final RecordingPeriod period, final String details) {
            this.name = name;
            this.channelName = channelName;
            this.period = period;
            this.details = details;
        }


    @Override
    public final Boolean getStatusFlag() {
        return null;
    }

    @Override
    public final String getEpisodeName() {
        return this.episodeName;
    }

    @Override
    public final DeepLinkData getDeepLinkData() {
        return null;
    }

    @Override
    public final boolean isSeriesRecording() {
        // Only SERIES_ALL and SERIES_CHANNEL give true; null, DAILY, MONDAY_TO_FRIDAY, WEEKEND and
        // any other period give false.
        return this.period != null && this.period != RecordingPeriod.DAILY && this.period != RecordingPeriod.MONDAY_TO_FRIDAY && this.period != RecordingPeriod.WEEKEND
                && (this.period == RecordingPeriod.SERIES_ALL || this.period == RecordingPeriod.SERIES_CHANNEL);
    }

    @Override
    public final void setPeriod(RecordingPeriod recordingPeriod) {
        this.period=recordingPeriod;
    }

    @Override
    public final RecordingPeriod getPeriod() {
        return this.period;
    }

    @Override
    public final Integer getSeriesId() {
        return this.seriesId;
    }

    @Override
    public final boolean equals(final Object o) {
        if(this==o)return true;

        // Uses instanceof, so a subclass instance can match, and also requires the inherited state
        // to match through super.equals.
        if(!(o instanceof LinkedRecordingParent))return false;
        if(!super.equals(o))return false;

        LinkedRecordingParent that=(LinkedRecordingParent) o;

        return Objects.equals(this.programName,that.programName) && Objects.equals(this.episodeName,that.episodeName) && Objects.equals(this.channelName,that.channelName) && Objects.equals(this.period,that.period) && Objects.equals(this.linkedIds,that.linkedIds) && Objects.equals(this.folderName,that.folderName) && Objects.equals(this.seriesTitle,that.seriesTitle) && Objects.equals(this.seriesId,that.seriesId);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(super.hashCode(),this.programName,this.episodeName,this.channelName,this.period,this.linkedIds,this.folderName,this.seriesTitle,this.seriesId);
    }

    @Override
    public final Object clone() {
        try {
            // On CloneNotSupportedException the trace is printed and null returned, so callers
            // must handle a null result.
            return super.clone();
        } catch(CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final ArrayList<RecordingEntity> getLinkedRecordings() {
        ArrayList<RecordingEntity> linkedRecordings=new ArrayList<>();
        // A null recordingService yields an empty result; a non-null one must also be a
        // RecordingRepository or the cast throws ClassCastException.
        Service service=AndroidIrisInterface.recordingService;
        List<RecordingEntity> recordings;
        if(service!=null) {
            recordings=((RecordingRepository) service).getAllRecordings().recordings;
        } else {
            recordings=new ArrayList<>();
        }
        // Locks the recordings list while iterating so the scan does not overlap other code
        // holding the same lock.
        synchronized(recordings) {
            for(RecordingEntity recording:recordings) {
                // ScheduledRecording is tested first, so an object of both types goes through that
                // branch. Ids are compared as int values; this parent's id must be non-null once
                // any child has a linkedParentId, or intValue throws NullPointerException.
                if(recording instanceof ScheduledRecording) {
                    ScheduledRecording scheduledRecording=(ScheduledRecording) recording;
                    if(scheduledRecording.linkedParentId!=null && scheduledRecording.linkedParentId.intValue()==id.intValue()) {
                        linkedRecordings.add(recording);
                    }

                } else if(recording instanceof Recording) {
                    Recording recording2=(Recording) recording;
                    if(recording2.linkedParentId!=null && recording2.linkedParentId.intValue()==id.intValue()) {
                        linkedRecordings.add(recording2);
                    }
                }
            }
            return linkedRecordings;
        }
    }

}
