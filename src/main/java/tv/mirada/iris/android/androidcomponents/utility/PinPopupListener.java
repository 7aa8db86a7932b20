package tv.mirada.iris.android.androidcomponents.utility;

/**
 * Listener for the outcome of a PIN popup.
 */
public interface PinPopupListener {

  /**
   * This method will be called when a PIN has been entered.
   *
   * @param pin The entered PIN
   */
  void onPinEntered(final String pin);

  /**
   * This method will be called when the PIN entry has been cancelled.
   */
  void onPinCancelled();
}
