/*
 * Frame layout cell that reports a tap to its listener with its stored position, ignoring gestures
 * that drift more than 20 pixels on either axis from where they started.
 */
package tv.mirada.iris.android.androidcomponents.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

public class ChannelCell extends FrameLayout {

    public interface ChannelCellListener {
        void onChannelSelected(int pos);
    }

    /**
     * Set by setPos and reported unchanged to the listener.
     */
    public int pos;
    public int downX;
    public int downY;
    public boolean moved = false;
    public ChannelCellListener listener;;

    public ChannelCell(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public int getPos() {
        return pos;
    }
    
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture clears the drift flag and records its start point.
                moved = false;
                downX = (int) event.getX();
                downY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // For example a down at (100, 50) and a move to (115, 72) drift 22 on y, so moved
                // is set and the following up reports nothing.
                if (Math.abs(downX - event.getX()) > 20 || Math.abs(downY-event.getY()) > 20) {
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null && !moved) {
                    listener.onChannelSelected(pos);
                }
                break;
        }
        // Returning true for every event keeps the move and up events of a gesture coming to this
        // view after the down.
        return true;
    }

    public void setChannelCellListener(ChannelCellListener listener) {
        this.listener = listener;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}
