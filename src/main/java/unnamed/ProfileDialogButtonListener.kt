package unnamed

import android.content.DialogInterface

import tv.mirada.iris.screens.profiles.view.dialogs.CreateProfileDialog

/**
 * A button of the profile creation dialog ([target], a CreateProfileDialog), chosen by [index]:
 * 0, create: the chosen avatar and the typed name go to the callback; nothing without an avatar;
 * 1, cancel: the callback is asked to go back.
 */
class ProfileDialogButtonListener(
    private val target: Any?,
    private val index: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        val createDialog = target as CreateProfileDialog
        when (index) {
            0 -> {
                val avatar = createDialog.avatar ?: return
                val name = createDialog.binding?.profileName?.text?.toString().orEmpty()
                createDialog.callback.onProfileSubmitted(avatar, name)
            }
            1 -> createDialog.callback.onBackRequested()
            else -> throw IllegalArgumentException("Unknown listener $index")
        }
    }
}
