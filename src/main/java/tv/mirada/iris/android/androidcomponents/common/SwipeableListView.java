/*
 * RecyclerView whose scrolling can be switched off and which reports every intercept check to a
 * swipe listener; scrollEnabled starts false, so touches are not intercepted and initial touches
 * are refused until setScrollEnabled(true).
 */
package tv.mirada.iris.android.androidcomponents.common;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class SwipeableListView extends RecyclerView {

    public boolean scrollEnabled;


    @Override
    public final boolean onInterceptTouchEvent(MotionEvent e) {
        // The listener is told on every intercept call, whether or not scrolling is enabled.
        if(onSwipeableListListener != null) {
            onSwipeableListListener.onSwipe();
        }

        return scrollEnabled && super.onInterceptTouchEvent(e);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent e) {
        // Only ACTION_DOWN is gated; the later events of a gesture still reach RecyclerView.
        if (e.getAction() == MotionEvent.ACTION_DOWN)
            return scrollEnabled && super.onTouchEvent(e);
        return super.onTouchEvent(e);
    }

    public interface OnSwipeableListListener {
        void onSwipe();
    }
    public OnSwipeableListListener onSwipeableListListener;
    protected SwipeableListView() {
        super(null, null);
    }
    public void setOnSwipeableListListener(OnSwipeableListListener listener) {
        onSwipeableListListener = listener;
    }

    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }
}
