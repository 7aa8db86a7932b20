package unnamed

import android.app.Dialog

import android.view.View

import tv.mirada.iris.android.androidcomponents.utility.openSubscriptionScreen
import tv.mirada.iris.android.televisa.live.LiveTVFragment
import tv.mirada.iris.screens.guide.ChannelAdapter
import tv.mirada.iris.screens.profiles.view.dialogs.ChooseAvatarDialog
import tv.mirada.iris.screens.profiles.view.dialogs.CreateProfileDialog

/**
 * A click on a view of [target], chosen by [index]:
 * 0, the subscribe link of a LiveTVFragment's player: opens the subscriptions screen;
 * 10, the layer over the phone guide's search bar (a ChannelAdapter) while a row is selected:
 * clears the selection and draws the rows again;
 * 17, the avatar of a CreateProfileDialog: opens the avatar choice (ChooseAvatarDialog) over it,
 * with the current avatar marked, and asks for the avatar list, which fills the choice when it
 * comes (CreateProfileDialog.updateCategories).
 * 7, the cancel button of a details page's subscribe-or-rent dialog: closes the dialog.
 */
class BarClickListener(
    private val target: Any?,
    private val index: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (index) {
            0 -> openSubscriptionScreen((target as LiveTVFragment).activity)
            10 -> {
                val adapter = target as ChannelAdapter
                if (adapter.clearSelection()) adapter.notifyDataSetChanged()
            }
            17 -> {
                val createDialog = target as CreateProfileDialog
                val avatarDialog = ChooseAvatarDialog().apply { callback = createDialog }
                createDialog.avatarDialog = avatarDialog
                avatarDialog.show(createDialog.childFragmentManager, AVATAR_DIALOG_TAG)
                createDialog.callback.onChangeAvatarRequested()
            }
            7 -> (target as Dialog).dismiss()
            else -> throw IllegalArgumentException("Unknown listener $index")
        }
    }

    private companion object {
        const val AVATAR_DIALOG_TAG = "CHOOSE_AVATAR"
    }
}
