package tv.mirada.iris.android.androidcomponents.live;

import android.os.SystemClock;

import tv.mirada.iris.android.androidcomponents.common.ChannelCell;
import tv.mirada.iris.android.androidinterface.model.Event;

/**
 * A tap on a channel row zaps to that channel, with its event on air. Taps closer together than
 * the adapter's debounce time are ignored.
 */
public class ChannelCellListener implements ChannelCell.ChannelCellListener {

    private final ChannelCellListAdapter adapter;

    public ChannelCellListener(ChannelCellListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onChannelSelected(int pos) {
        long now = SystemClock.elapsedRealtime();
        if (now - adapter.lastActionTime < adapter.debounceMillis) {
            return;
        }
        if (pos < 0 || pos >= adapter.items.size() || adapter.actionsListener == null) {
            return;
        }
        adapter.lastActionTime = now;
        String channelId = (String) adapter.items.get(pos);
        Event event = adapter.epgTask != null ? adapter.epgTask.getCurrentEvent(channelId) : null;
        adapter.actionsListener.onChannelEventSelected(channelId, event);
    }
}
