package tv.mirada.iris.android.androidinterface.model;

import java.util.Date;

/**
 * A delivery broadcast on a channel at a fixed time.
 */
public interface LiveContentDelivery {

    String getChannelId();

    Date getStart();

    Date getEnd();

    /**
     * Percentage of the broadcast already aired, 0 to 100.
     */
    int getProgress();

    boolean isLive();
}
