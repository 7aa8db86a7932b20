/*
 * Contract for an object that reports its own delay between key repeats.
 */
package tv.mirada.iris.android.televisa.utility;

public interface CustomDelayBetweenKeyRepeatController {

    long getKeyRepeatDelay();

}
