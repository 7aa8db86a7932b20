/*
 * Handles a click on a channel cell's info button: it finds the adapter the cell's holder is bound
 * to and passes the row's event to that adapter's actions listener.
 */
package tv.mirada.iris.android.androidcomponents.live;

import android.view.View;

import tv.mirada.iris.android.androidinterface.model.Event;

/**
 * The info button of a channel row: opens the details of the row's event on air.
 */
public class CellClickListener implements View.OnClickListener {

    private final ChannelCellListAdapter.CellViewHolder holder;
    private final Event event;
    private final boolean selected;

    public CellClickListener(ChannelCellListAdapter.CellViewHolder holder, Event event, boolean selected) {
        this.holder = holder;
        this.event = event;
        this.selected = selected;
    }

    @Override
    public void onClick(View view) {
        // The adapter is looked up at click time. A holder that is no longer bound yields null,
        // and the click is then ignored.
        ChannelCellListAdapter adapter = (ChannelCellListAdapter) holder.getBindingAdapter();
        if (event != null && adapter != null && adapter.actionsListener != null) {
            adapter.actionsListener.onChannelEventClicked(event);
        }
    }
}
