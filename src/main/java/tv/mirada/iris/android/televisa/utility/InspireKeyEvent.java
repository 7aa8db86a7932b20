package tv.mirada.iris.android.televisa.utility;

import android.view.KeyEvent;

/**
 * A screen that handles the back key itself; it returns true when it consumed the event.
 */
public interface InspireKeyEvent {

    boolean handleBackKey(KeyEvent event);
}
