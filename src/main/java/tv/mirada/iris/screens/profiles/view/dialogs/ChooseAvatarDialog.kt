/*
 * Shows the avatar categories in an alert dialog and keeps track of which avatar is marked as
 * selected. onCreateDialog inflates the layout, creates a CategoryListAdapter and attaches it to
 * the category list. It then wraps the view in an AlertDialog whose two buttons and show event are
 * handled by external listener objects. The owner fills the adapter's categories and calls
 * selectAvatar to mark the current choice. Dismissal is reported through callback.onDismissed, and
 * the binding only exists between onCreateDialog and onDestroyView.
 */
package tv.mirada.iris.screens.profiles.view.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.SimpleItemAnimator
import tv.mirada.iris.android.androidcomponents.utility.applyInspireStyling
import tv.mirada.iris.android.androidinterface.model.profiles.Avatar
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.databinding.ProfileDialogChooseAvatarBinding
import tv.mirada.iris.screens.profiles.view.adapters.CategoryListAdapter
import unnamed.AvatarDialogButtonListener
import unnamed.PinDialogShowListener

class ChooseAvatarDialog:DialogFragment(){

    /**
     * Must be assigned before the dialog is dismissed, because onDismiss reads it unconditionally.
     */
    lateinit var callback: Callback
    var binding:ProfileDialogChooseAvatarBinding? = null
    /**
     * Stays null until onCreateDialog runs, so callers that reach into it from outside must use
     * safe calls.
     */
    var adapter: CategoryListAdapter? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog{
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.profile_dialog_choose_avatar, null, false)
        binding = ProfileDialogChooseAvatarBinding.bind(view)

        adapter = CategoryListAdapter()
        binding!!.categoryList.apply {
            adapter = this@ChooseAvatarDialog.adapter
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            setHasFixedSize(true)
        }

        return AlertDialog.Builder(requireContext()).apply {
            setView(binding!!.root)
            setPositiveButton(R.string.profile_dialog_ok,
            AvatarDialogButtonListener(this@ChooseAvatarDialog, 0))
            setNegativeButton(R.string.GENERIC_CANCEL,
            AvatarDialogButtonListener(this@ChooseAvatarDialog, 1))
        }.create().apply {
            applyInspireStyling(this)
            setOnShowListener(PinDialogShowListener(this@ChooseAvatarDialog, 3))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        callback.onDismissed()
    }

    /**
     * Does nothing if the adapter does not exist yet, and does not notify the adapter, so
     * redrawing is left to the caller. With avatar ids 1, 2 and 3 and an argument with id 2, only
     * the avatar with id 2 ends up selected, in every category that contains it.
     */
    fun selectAvatar(avatar: Avatar){
        adapter?.apply {
            val id = avatar.id
            categories.forEach { category ->
                if(category.avatars.isEmpty())
                    // Skips to the next category rather than leaving selectAvatar.
                    return@forEach
                category.avatars.forEach { categoryAvatar ->
                    categoryAvatar.selected = categoryAvatar.id == id
                }
            }
            selectedAvatarId = id
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }

    interface Callback {
        fun onAvatarSelected(selectedAvatar: Avatar)
        fun onDismissed()
        fun onCancelled()
    }
}
