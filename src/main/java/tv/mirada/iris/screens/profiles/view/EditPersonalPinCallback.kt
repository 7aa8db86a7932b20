package tv.mirada.iris.screens.profiles.view

import tv.mirada.iris.android.androidcomponents.utility.PinPopupListener
import tv.mirada.iris.android.androidcomponents.utility.showPinInputPopup
import tv.mirada.iris.android.androidcomponents.utility.showPinPopup
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.presenters.profiles.ProfileDetailAction

/**
 * Changes the personal PIN of the profile shown in [fragment]: the current PIN entered first must
 * match the profile's, then the new PIN is asked for and confirmed before it is saved. A wrong
 * current PIN asks again; a mismatched confirmation asks for the confirmation again.
 */
class EditPersonalPinCallback(private val fragment: ProfileDetailFragmentHandheld) : PinPopupListener {

    override fun onPinEntered(pin: String) {
        val profile = fragment.presenter().stateFlow.value ?: return
        if (pin == profile.personalPin) {
            fragment.requireContext().showPinInputPopup(
                fragment.requireActivity().supportFragmentManager,
                R.string.PROFILE_PERSONAL_PIN_ENTER_NEW,
                R.string.GENERIC_ACCEPT,
                NewPinListener()
            )
        } else {
            fragment.requireContext().showPinPopup(
                fragment.requireActivity().supportFragmentManager,
                R.string.PROFILE_PERSONAL_PIN_ERROR_TITLE,
                R.string.GENERIC_ACCEPT,
                this
            )
        }
    }

    override fun onPinCancelled() {}

    private inner class NewPinListener : PinPopupListener {
        override fun onPinEntered(pin: String) {
            confirm(pin, R.string.PROFILE_PERSONAL_PIN_CONFIRM)
        }

        override fun onPinCancelled() {}
    }

    private fun confirm(newPin: String, titleId: Int) {
        fragment.requireContext().showPinInputPopup(
            fragment.requireActivity().supportFragmentManager,
            titleId,
            R.string.GENERIC_ACCEPT,
            object : PinPopupListener {
                override fun onPinEntered(pin: String) {
                    if (pin == newPin) {
                        fragment.presenter().handleAction(ProfileDetailAction.ChangePersonalPin(pin))
                    } else {
                        confirm(newPin, R.string.PROFILE_PERSONAL_PIN_CONFIRM_ERROR)
                    }
                }

                override fun onPinCancelled() {}
            }
        )
    }
}
