/*
 * Turns picture-in-picture control broadcasts into player actions on the fragment's presenter,
 * then asks the fragment to update its picture-in-picture window so its buttons match the new
 * state.
 */
package tv.mirada.iris.android.androidcomponents.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The buttons of the picture-in-picture window ("media_control" with a "control_type" extra):
 * 1 play and 2 pause toggle playback, 3 rewinds and 4 fast-forwards.
 */
public class PipControlReceiver extends BroadcastReceiver {

    public final PlayerUIFragment fragment;

    public PipControlReceiver(PlayerUIFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored, and so are presenters that are not a PlayerUIPresenter,
        // including null, since instanceof is false for null; this check comes before the cast.
        if (!"media_control".equals(intent.getAction()) || !(fragment.getPresenter() instanceof PlayerUIPresenter)) {
            return;
        }
        PlayerUIPresenter presenter = (PlayerUIPresenter) fragment.getPresenter();
        // A missing extra reads as 0, which, like any other unknown type, falls to default and
        // returns without updating the window.
        switch (intent.getIntExtra("control_type", 0)) {
            case 1:
            case 2:
                presenter.togglePlayback();
                break;
            case 3:
                if (presenter.presenter != null) presenter.presenter.skipBackward();
                break;
            case 4:
                if (presenter.presenter != null) presenter.presenter.skipForward();
                break;
            default:
                return;
        }
        fragment.updatePictureInPicture();
    }
}
