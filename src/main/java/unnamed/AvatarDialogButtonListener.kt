package unnamed

import android.content.DialogInterface

import tv.mirada.iris.screens.profiles.view.dialogs.ChooseAvatarDialog

/**
 * A button of the avatar choice ([target], a ChooseAvatarDialog), chosen by [index]:
 * 0, OK: the avatar marked in the list (selectedAvatarId) goes to the callback; nothing when none
 * is marked;
 * 1, cancel: the callback hears of the cancel.
 */
class AvatarDialogButtonListener(
    private val target: Any?,
    private val index: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        val avatarDialog = target as ChooseAvatarDialog
        when (index) {
            0 -> {
                val adapter = avatarDialog.adapter ?: return
                val selected = adapter.categories
                    .flatMap { it.avatars }
                    .firstOrNull { it.id == adapter.selectedAvatarId } ?: return
                avatarDialog.callback.onAvatarSelected(selected)
            }
            1 -> avatarDialog.callback.onCancelled()
            else -> throw IllegalArgumentException("Unknown listener $index")
        }
    }
}
