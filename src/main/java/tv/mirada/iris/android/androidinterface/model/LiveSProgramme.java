package tv.mirada.iris.android.androidinterface.model;

import tv.mirada.iris.android.androidinterface.comms.EventUtil;

/**
 * A VOD programme streamed live: it is watchable only inside its availability window.
 */
public class LiveSProgramme extends VODProgramme {

    /**
     * True while now is inside the availability window; false when either bound is null.
     */
    public final boolean isLive() {
        return EventUtil.isLive(availabilityStart, availabilityEnd);
    }
}
