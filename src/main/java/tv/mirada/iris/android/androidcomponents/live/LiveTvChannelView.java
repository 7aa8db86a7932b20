/*
 * Inflates the channel list layout into itself, attaches a ChannelCellListAdapter and scrolls to a
 * starting row. While the list is moving, the player controls are held pinned, and they are
 * released once it comes to rest. setup must be called once before the list is used. The player
 * fragment can be set before or after setup, since the scroll listener reads the field on each
 * callback.
 */
package tv.mirada.iris.android.androidcomponents.live;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import tv.mirada.iris.android.androidcomponents.common.ScrollEnableLinearLayoutManager;
import tv.mirada.iris.android.androidcomponents.player.LivePlayerUIFragment;
import tv.mirada.iris.android.inspire.izzigo.R;

public class LiveTvChannelView extends LinearLayout {

    public RecyclerView channelList;
    public LivePlayerUIFragment playerFragment;
    public LiveTvChannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(ChannelCellListAdapter adapter, int selectedIndex) {

        View.inflate(getContext(), R.layout.live_tv_channel_view, this);
        this.channelList = findViewById(R.id.live_tv_channel_list);

        // The view's context must be an Activity, or this cast throws.
        Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        this.channelList.setAdapter(adapter);

        RecyclerView.ItemAnimator animator = this.channelList.getItemAnimator();
        // Without this, each notifyItemChanged from setSelectedChannel would cross-fade the row
        // instead of redrawing it in place.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        this.channelList.setLayoutManager(new ScrollEnableLinearLayoutManager());
        // A negative index, such as -1 from indexOf, leaves the list at its top.
        if (selectedIndex >= 0) {
            this.channelList.scrollToPosition(selectedIndex);
        }

        this.channelList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (playerFragment != null) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        playerFragment.setControlsPinned(false);
                    } else {
                        playerFragment.setControlsPinned(true);
                    }
                }
            }
        });
    }

    /**
     * Null is ignored, so a fragment once set cannot be cleared through this method.
     */
    public void setLivePlayerUIFragment(LivePlayerUIFragment playerUIFragment) {
        if (playerUIFragment != null) {
            this.playerFragment = playerUIFragment;
        }
    }
}
