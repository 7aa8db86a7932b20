/*
 * Callbacks from the live player UI to its host: back or close requests, channel change or
 * selection by track id, event choice with an offset, and live start.
 */
package tv.mirada.iris.android.androidcomponents.player;

import tv.mirada.iris.android.androidinterface.model.Event;

public interface LivePlayerUIListener {
    void onBackRequested();

    void onChannelChanged(final String trackId);

    void onChannelSelected(final String trackId);

    void onEventSelected(final Event event, final int offset);

    void onCloseRequested();

    void onLiveStarted();
}
