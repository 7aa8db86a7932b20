/*
 * A touch listener on the selector's drop-down list that closes the owner's popup when a press
 * lands outside the list's bounds. It returns false, so the list still receives every touch,
 * including taps that pick an item.
 */
package tv.mirada.iris.android.androidcomponents.common;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

class SelectorViewTouchListener implements View.OnTouchListener {
    public final SelectorView owner;
    /**
     * Holds the list itself, whose left, top, right and bottom define the inside area.
     */
    public final View anchorView;

    public SelectorViewTouchListener(SelectorView owner, ListView listView) {
        this.owner = owner;
        this.anchorView = listView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Only ACTION_DOWN is checked, and a point exactly on an edge counts as inside.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && (motionEvent.getX() < ((float) this.anchorView.getLeft()) || motionEvent.getX() > ((float) this.anchorView.getRight()) || motionEvent.getY() < ((float) this.anchorView.getTop()) || motionEvent.getY() > ((float) this.anchorView.getBottom()))) {
            SelectorView selectorView = this.owner;
            // Checked because the popup may already be dismissed.
            if (selectorView.popupWindow.isShowing()) {
                selectorView.popupWindow.dismiss();
            }
        }
        return false;
    }
}
