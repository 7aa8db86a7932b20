/*
 * Single-method callback for a long press that returns a boolean result.
 */
package tv.mirada.iris.android.televisa.utility;

public interface LongPressListener {
    boolean onLongPress();

}
