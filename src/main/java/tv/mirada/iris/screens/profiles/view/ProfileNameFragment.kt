/*
 * Lets the user edit a profile's name inside the settings screens. On view creation it loads the
 * current name from the arguments and starts the detail presenter for the given profile id. The
 * IME back key, hardware Enter and the IME Done action all lead to submitProfileName, which sends
 * the new name to the presenter and then refreshes the parent settings fragment. attachToFragment
 * must run before any submit, because submitProfileName reads the reference with !!. On tablets it
 * also shows a breadcrumb path above the field.
 */
package tv.mirada.iris.screens.profiles.view

import android.os.Bundle
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import java.lang.ref.WeakReference
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.databinding.ProfileNameItemBinding
import tv.mirada.iris.presenters.profiles.ProfileDetailAction
import tv.mirada.iris.screens.settings.fragments.PreferenceFragment
import tv.mirada.iris.screens.settings.interfaces.SettingsSubFragment
import tv.mirada.iris.uiframework.IrisViewModel
import tv.mirada.iris.uiframework.utils.hideSoftInput
import tv.mirada.iris.uiframework.utils.isTablet
import tv.mirada.iris.uiframework.utils.viewBinding

class ProfileNameFragment : androidx.fragment.app.Fragment(), SettingsSubFragment {
    private val binding by viewBinding(ProfileNameItemBinding::bind)
    /**
     * Held weakly so this fragment does not keep the settings fragment from being collected; get()
     * returns null after that.
     */
    var settingsFragmentRef: WeakReference<PreferenceFragment>? = null
    /**
     * Scoped to this fragment and created on first access by ProfileDetailViewModelFactory, so it
     * is kept across configuration changes.
     */
    private val irisViewModel by viewModels<IrisViewModel> { ProfileDetailViewModelFactory() }

    override fun attachToFragment(settingsFragment: PreferenceFragment) {
        settingsFragmentRef = WeakReference(settingsFragment)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.profile_name_item, container, false)
    }

    override fun onResume() {
        super.onResume()
        view?.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.transparent_color))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Caps input at 15 characters, including pasted text.
        binding.profileName.filters = arrayOf(InputFilter.LengthFilter(15))
        binding.profileName.setText(requireArguments().getString("profileName") ?: "")
        binding.profileName.setEditTextImeBackListener { _, _ -> submitProfileName() }
        // Consumes only the Enter key-down, so the key-up and all other keys fall through to
        // default handling.
        binding.profileName.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                submitProfileName()
                true
            } else {
                false
            }
        }
        // The id may be null when the argument is absent; it is passed to StartView as is.
        arguments?.getString("PROFILE_ID")
            .let {
                irisViewModel.process(ProfileDetailAction.StartView(it, false))
            }
        binding.profileName.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitProfileName()
                true
            } else {
                false
            }
        }
        if (isTablet()) {
            val highlightedColor = ContextCompat.getColor(requireContext(), R.color.focus)
            val spannableStringBuilder = SpannableStringBuilder()
                .append(getString(R.string.SETTINGS_MANAGE_PROFILES_TITLE))
                .append("   >   ")
                .append(binding.profileName.text)
                .append("   >   ")

            // The last step of the path is shown in the focus color
            val span = ForegroundColorSpan(highlightedColor)
            // Taken before the label is appended, so the span covers just the label. Example: an
            // 8-character title and a 3-character name give 8 + 7 + 3 + 7 = 25, so the color runs
            // from 25 to the end.
            val start = spannableStringBuilder.length
            spannableStringBuilder.append(getString(R.string.GENERIC_NAME_LABEL))
            // INCLUSIVE_EXCLUSIVE extends the color to text inserted at the span's start but not
            // at its end.
            spannableStringBuilder.setSpan(span, start, spannableStringBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            view?.findViewById<TextView>(R.id.profilesPath)?.apply {
                text = spannableStringBuilder
                visibility = View.VISIBLE
            }
        }
    }

    fun submitProfileName() {
        val settingsFragment: PreferenceFragment? = settingsFragmentRef!!.get()

        // The keyboard is hidden and focus dropped before the name is sent; the text is sent even
        // when empty.
        hideSoftInput(binding.profileName)
        binding.profileName.clearFocus()
        val newName: String = binding.profileName.text.toString()

        irisViewModel.process(ProfileDetailAction.ChangeProfileName(newName))

        // Lets the settings fragment refresh after the change; skipped if it has already been
        // collected.
        settingsFragment?.onParentResume()
    }

}
