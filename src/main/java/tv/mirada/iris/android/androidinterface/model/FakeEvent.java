package tv.mirada.iris.android.androidinterface.model;

import java.util.Date;

public class FakeEvent extends Event
{
    public Boolean replayable = Boolean.FALSE;

    /**
     * True once the platform had no data for the slot, so the guide shows "not available" rather
     * than "loading".
     */
    public boolean dataNotAvailable = false;

    /**
     * ordinal, eventId and content stay null. replayable takes whatever is passed, including null.
     */
    public FakeEvent(String channelId, Date start, Date end, Boolean isReplayable) {
        this.channelId = channelId;
        this.start = start;
        this.end = end;
        this.replayable = isReplayable;
    }
}
