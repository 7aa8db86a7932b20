/*
 * Collects a name and an avatar for a new profile. onCreateDialog builds the view: tapping the
 * avatar image goes to a BarClickListener, the name is capped at 15 characters, and each edit
 * re-runs ProfileInputValidator to enable or disable the positive button. Any preset avatar is
 * also shown at this point. The class also serves as the callback of ChooseAvatarDialog: a picked
 * avatar is displayed, dismissal clears avatarDialog, and cancellation is forwarded as a
 * change-avatar request. updateCategories pushes fresh categories into the open chooser and
 * re-marks the current avatar. Instances are meant to come from newInstance, which sets the
 * callback and initial avatar before the dialog is shown.
 */
package tv.mirada.iris.screens.profiles.view.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import tv.mirada.iris.android.androidcomponents.utility.applyInspireStyling
import tv.mirada.iris.android.androidinterface.model.profiles.Avatar
import tv.mirada.iris.android.androidinterface.model.profiles.AvatarCategory
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.databinding.ProfileDialogCreateBinding
import tv.mirada.iris.presenters.profiles.ProfileInputValidator
import tv.mirada.iris.uiframework.core.image.CoilRequestManager
import tv.mirada.iris.uiframework.core.image.ImageDownloader
import unnamed.BarClickListener
import unnamed.PinDialogShowListener
import unnamed.ProfileDialogButtonListener

class CreateProfileDialog: DialogFragment(), ChooseAvatarDialog.Callback {

    /**
     * Set by newInstance; onDismiss and onCancelled use it without a check.
     */
    lateinit var callback: Callback
    var binding: ProfileDialogCreateBinding? = null
    /**
     * Holds the current choice; newInstance sets the initial value and showAvatar replaces it.
     * Null means no avatar has been chosen.
     */
    var avatar: Avatar? = null
    /**
     * Assigned only in onCreateDialog, and showAvatar relies on it being set.
     */
    var avatarImage: ImageView? = null
    /**
     * While this is null, updateCategories neither touches an adapter nor re-marks a selection.
     */
    var avatarDialog: ChooseAvatarDialog? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.profile_dialog_create, null, false)
        binding = ProfileDialogCreateBinding.bind(view).apply {
            imageAvatar.setOnClickListener(BarClickListener(this@CreateProfileDialog, 17))
            avatarImage = imageAvatar

            // Because the limit is enforced at input, the validator only ever receives at most 15
            // characters.
            val nameLengthFilter = InputFilter.LengthFilter(15)
            profileName.apply {
                filters = arrayOf(nameLengthFilter)
                addTextChangedListener(object: TextWatcher{
                    override fun afterTextChanged(s: Editable) {
                        ProfileInputValidator.namePattern
                        // The validator returns null when the name is acceptable
                        val isValidName = ProfileInputValidator.validate(s.toString()) == null
                        setCreateButtonEnabled(isValidName)
                    }

                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                })
            }
        }

        // Runs after avatarImage is assigned in the binding block, which showAvatar requires, so a
        // preset avatar is visible on first display.
        avatar?.let { showAvatar(it) }
        return AlertDialog.Builder(requireContext()).apply {
            setView(binding!!.root)
            setPositiveButton(R.string.profile_dialog_ok,
            ProfileDialogButtonListener(this@CreateProfileDialog, 0))
            setNegativeButton(R.string.GENERIC_CANCEL,
            ProfileDialogButtonListener(this@CreateProfileDialog, 1))
        }.create().apply {
            applyInspireStyling(this)
            setOnShowListener(PinDialogShowListener(this@CreateProfileDialog, 4))

        }
    }

    override fun onAvatarSelected(selectedAvatar: Avatar) {
        showAvatar(selectedAvatar)
    }

    override fun onDismissed() {
        avatarDialog = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        callback.onDialogDismissed()
    }

    /**
     * A cancel in the avatar chooser is passed up as a request to change the avatar, not as a
     * cancel of profile creation.
     */
    override fun onCancelled() {
        callback.onChangeAvatarRequested()
    }

    /**
     * The list is replaced in place and fully refreshed because the new categories can differ
     * entirely from the old ones. The selection is re-applied afterwards so the flags land on the
     * new objects rather than on the replaced ones.
     */
    fun updateCategories(categories: List<AvatarCategory>){
        avatarDialog?.adapter?.apply {
            val container = this.categories
            container.clear()
            container.addAll(categories)
            notifyDataSetChanged()
        }

        avatar?.let { avatarDialog?.selectAvatar(it) }
    }

    /**
     * If no AlertDialog exists yet, getButton is never reached and the enabled state is left
     * unchanged.
     */
    fun setCreateButtonEnabled(enabled: Boolean){
        val dialog = (dialog as? AlertDialog)
        val createButton = dialog?.getButton(DialogInterface.BUTTON_POSITIVE)
        createButton?.isEnabled = enabled

        // An enabled button uses focus_alt and a disabled one uses secondary_alt.
        val finalColor = if(enabled) R.color.focus_alt else R.color.secondary_alt
        createButton?.setTextColor(ContextCompat.getColor(this.dialog!!.context, finalColor))
    }

    /**
     * The avatar is stored before loading so that a later updateCategories re-marks it. The
     * default profile drawable serves as both the placeholder and the error image.
     */
    fun showAvatar(avatar: Avatar){
        this.avatar = avatar
        CoilRequestManager(requireActivity(), ImageDownloader.imageLoader, ImageDownloader.requestOptions).run {
            locator = avatar.imageLocator
            errorRes = R.drawable.generic_default_profile
            placeholderRes = R.drawable.generic_default_profile
            display(avatarImage!!)
        }
    }

    interface Callback {
        fun onProfileSubmitted(avatar: Avatar, name:String)
        fun onBackRequested()
        fun onDialogDismissed()
        fun onChangeAvatarRequested()
    }

    companion object{
        /**
         * Fills both fields on the fresh instance so they are in place before onCreateDialog reads
         * the avatar.
         */
        fun newInstance(callback: Callback, avatar: Avatar?): CreateProfileDialog{
            return CreateProfileDialog().apply {
                this.callback = callback
                this.avatar = avatar
            }
        }

        const val DEFAULT_ID = 0
    }
}
