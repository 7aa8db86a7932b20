/*
 * Receives the result of the PIN popup of GoogleRemoteContainerFragment. An entered PIN goes to
 * the shared RemoteControlStatusManager with a PinIntroducedCallback wrapping the fragment's
 * presenter, and is dropped when there is no presenter. Both outcomes clear the fragment's
 * pinPopup reference.
 */
package tv.mirada.iris.android.televisa.remoteControl.googleRemote.views

import tv.mirada.iris.android.androidcomponents.utility.PinPopupListener
import tv.mirada.iris.android.televisa.remoteControl.googleRemote.presenter.PinIntroducedCallback
import tv.mirada.iris.domain.remote.RemoteControlStatusManager

class PinEntryListener(private val fragment: GoogleRemoteContainerFragment) : PinPopupListener {
  override fun onPinEntered(userInput: String) {
    val presenter = fragment.presenter
    presenter?.let {
      val remote = RemoteControlStatusManager.getInstance()
      remote.setPinRequestResult(userInput, PinIntroducedCallback(it))
    }
    fragment.pinPopup = null
  }

  override fun onPinCancelled() {
    fragment.pinPopup = null
  }
}
