package tv.mirada.iris.android.androidcomponents.utility;

import android.app.Activity;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

/**
 * Screen settings that follow the player: the screen stays on while a player is shown.
 */
public final class UIHelper {

    private UIHelper() {
    }

    /**
     * Keeps the screen of the fragment's activity on (or lets it turn off).
     */
    public static void configureScreen(Fragment fragment, boolean keepScreenOn) {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        if (keepScreenOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * A player screen became active (its view exists) or inactive: the screen stays on meanwhile.
     */
    public static void setPlayerActive(Fragment fragment, boolean active) {
        configureScreen(fragment, active);
    }
}
