package tv.mirada.iris.android.androidinterface.model;

import java.util.Date;
import java.util.List;

/**
 * The playback state reported by a remote-controlled set-top box: speed, volume, tracks and the
 * timeshift window.
 */
public class PlaybackStatus {

    /**
     * 0.0 means paused, 1.0 normal play.
     */
    public double speed;
    /**
     * Null when the box reports no volume.
     */
    public Double volume;
    /**
     * Position as a percentage of the content; 100 or more means it has been watched to the end.
     */
    public double conPos;
    public boolean isTimeshifted;
    public boolean isLiveRestricted;
    public TimeshiftStatus timeshiftStatus;
    public Date startTimeCatchUp;
    public Date endTimeCatchUp;
    public String audioTrack;
    public List<String> audioTracks;
    public String subtitleTrack;
    public List<String> subtitles;
}
