/*
 * Builds each settings row's title and summary from key-based sources at construction. When bound,
 * it keeps the row view and applies the title colour and the tablet focus background. On click, it
 * dispatches by key to the owning fragment, which is reached through a weak reference. Callers
 * must assign settingsFragmentRef before any click. rootView exists only after the first bind, so
 * refreshBackground and updateTitleColor do nothing before then.
 */
package tv.mirada.iris.screens.settings.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import java.lang.ref.WeakReference
import tv.mirada.iris.android.androidcomponents.utility.showPinPopup
import tv.mirada.iris.android.androidinterface.model.DownloadQuality
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.presenters.SettingsHandheldFragmentContract
import tv.mirada.iris.presenters.profiles.ProfileDetailAction
import tv.mirada.iris.screens.profiles.view.EditPersonalPinCallback
import tv.mirada.iris.screens.profiles.view.ProfileDetailFragmentHandheld
import tv.mirada.iris.screens.profiles.view.dialogs.ChooseAvatarDialog
import tv.mirada.iris.screens.settings.fragments.PreferenceFragment
import tv.mirada.iris.screens.settings.fragments.SettingsFragmentFactory
import tv.mirada.iris.uiframework.utils.isTablet

/**
 * Settings preference whose title and summary reflect the current user and stored values,
 * and whose click opens the matching settings screen or action of the owning fragment.
 */
open class IrisPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : Preference(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Reassigned on every bind, because recycled rows can hand this preference a different item
     * view.
     */
    lateinit var rootView: View

    /**
     * Read only by refreshBackground; callers set this flag and then call refreshBackground to
     * repaint the row.
     */
    var focused: Boolean = false

    /**
     * Held weakly so the preference does not keep the fragment alive. It must be assigned before
     * onClick() runs, or onClick() throws UninitializedPropertyAccessException.
     */
    lateinit var settingsFragmentRef: WeakReference<PreferenceFragment>

    /**
     * Initialised before the init block, so it holds the title as it was before updateSummary runs.
     */
    val defaultTitle = title

    /**
     * Runs during construction, so updateSummary sees the key, title and summary loaded from the
     * XML attributes. Subclass init blocks run after this one.
     */
    init {
        layoutResource = R.layout.preference_iris
        updateSummary()
    }

    /**
     * The focus colour is used only on a tablet while focused; otherwise the background is made
     * transparent. Nothing happens before the first bind.
     */
    fun refreshBackground() {
        if (::rootView.isInitialized) {
            when {
                focused && isTablet() -> rootView.setBackgroundColor(ContextCompat.getColor(context,
                    R.color.focus_70))
                else -> rootView.setBackgroundColor(ContextCompat.getColor(context,
                    R.color.transparent_color))
            }
        }
    }

    /**
     * A disabled row's title uses the secondary colour and an enabled row's title uses the
     * companion primary colour.
     */
    fun updateTitleColor() {
        if (::rootView.isInitialized) {
            when {
                !isEnabled -> (rootView.findViewById<View>(android.R.id.title) as TextView).setTextColor(ContextCompat.getColor(context, R.color.secondary))
                else -> (rootView.findViewById<View>(android.R.id.title) as TextView).setTextColor(ContextCompat.getColor(context, R.color.primary_companion))
            }
        }
    }

    /**
     * Both user keys show the current user's name as the title, falling back to the existing title
     * if the user service or user is null. The else branch re-applies the current title. The
     * chained also block then sets the summary, makes the row selectable and recolours the title.
     */
    fun updateSummary() =
       when (key) {
            "userPreference" -> setTitle(AndroidIrisInterface.userService?.currentUser?.name ?: title)
            "userPreferenceHospitality" -> setTitle(AndroidIrisInterface.userService?.currentUser?.name ?: title)
            else -> {
                setTitle(title)
            }
        }.also {
            // Example: the stored name maps to an enum constant with ordinal 2, so the summary
            // shows qualityLabels[2]. If fromName returns null, the raw HIGHEST name is shown. The
            // label array must follow the enum's ordinal order, or a wrong label or an
            // out-of-bounds index results.
            setSummary(if (key == "defaultVideoQualityPreference") {
                val videoQualityStored = Assemblers.memoryCachedPreferencesManager.getString("dnpSharedPreferences", "defaultVideoQualityPreference", DownloadQuality.HIGHEST.name)
                val index = DownloadQuality.fromName(videoQualityStored)?.ordinal
                val qualityLabels = context.resources.getStringArray(R.array.dnp_label_download_quality)
                index?.let { qualityLabels[it] } ?: DownloadQuality.HIGHEST.name
            } else {
                summary
            })
            // Every call to updateSummary makes the row selectable again.
            setSelectable(true)
            updateTitleColor()
        }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        rootView = holder.itemView
        updateTitleColor()
        refreshBackground()
    }

    /**
     * This is final, so subclasses share one dispatch path. A sub-fragment from the factory takes
     * precedence over every key check. Profile-detail keys are handled only when the owning
     * fragment is a ProfileDetailFragmentHandheld.
     */
    final override fun onClick() {
        val preferenceKey: String = key
        val subFragment = SettingsFragmentFactory.createFragment(preferenceKey)
        // Throws if settingsFragmentRef was never assigned. If the fragment has already been
        // collected, the click is ignored.
        val settingsFragment = settingsFragmentRef.get() ?: return
        when {
            subFragment != null -> settingsFragment.navigateToSubFragment(subFragment, this, null)
            preferenceKey == "goIzziAppPreference" -> settingsFragment.popBackStack()
            preferenceKey == "logOutPreference" -> settingsFragment.navigateBack()
            // The fragment must implement SettingsHandheldFragmentContract.View, or this cast
            // throws ClassCastException.
            preferenceKey == "editHouseholdPINPreference" -> (settingsFragment as SettingsHandheldFragmentContract.View).hideLoading()
            settingsFragment is ProfileDetailFragmentHandheld -> {
                when (preferenceKey) {
                    "parentalBlockedByAgePreference" -> {
                        // Records this preference on the fragment before the parental rating
                        // action is handled.
                        settingsFragment.selectedPreference = this
                        settingsFragment.presenter().handleAction(ProfileDetailAction.ParentalRating)
                    }
                    "parentalBlockedByChannelPreference" -> {
                        settingsFragment.presenter().handleAction(ProfileDetailAction.CheckMinor())
                    }
                    "deleteProfile" -> settingsFragment.presenter().handleAction(ProfileDetailAction.DeleteProfile)
                    "changeAvatarPreference" -> {
                        // While the fragment still references a dialog, further clicks open
                        // nothing, so a second picker never stacks. The fragment itself receives
                        // the dialog's callback.
                        if (settingsFragment.chooseAvatarDialog == null) {
                            val dialog = ChooseAvatarDialog()
                            dialog.callback = settingsFragment
                            settingsFragment.chooseAvatarDialog = dialog
                            dialog.show(settingsFragment.parentFragmentManager, "CHOOSE_AVATAR")
                        }
                    }
                    "pref_edit_pin" -> {
                        // This uses the activity's fragment manager, while the avatar dialog above
                        // uses the fragment's parent manager.
                        settingsFragment.requireContext().showPinPopup(
                            settingsFragment.requireActivity().supportFragmentManager,
                            R.string.PROFILE_PERSONAL_PIN_CURRENT,
                            R.string.GENERIC_ACCEPT,
                            EditPersonalPinCallback(settingsFragment)
                        )
                    }
                    else -> {}
                }
            }
        }
    }

    companion object
}
