package tv.mirada.iris.android.androidcomponents.utility;

/**
 * Listener for a PIN popup that offers an alternative option besides entering the PIN.
 */
public interface PinPopupThreeOptionsListener extends PinPopupListener {

  /**
   * This method will be called when the alternative option has been selected.
   */
  void onAlternativeSelected();
}
