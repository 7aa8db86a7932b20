package tv.mirada.iris.android.androidcomponents.player;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on the player's surface: a tap shows the controls, or hides them when they are shown.
 */
public class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final PlayerUIFragment fragment;

    public PlayerGestureListener(PlayerUIFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        if (fragment.getControlsLayout() != null && fragment.getControlsLayout().getVisibility() == View.VISIBLE) {
            fragment.setControlsVisible(false);
        } else {
            fragment.restoreControlsVisibility();
        }
        return true;
    }
}
