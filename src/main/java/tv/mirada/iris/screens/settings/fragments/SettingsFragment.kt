/*
 * Runs the settings screen: a MainSettingsFragment holding the preference list is put in a child
 * container, and choosing an entry puts a detail page either in a second container next to it
 * (tablets) or in place of the list (other devices), each with its own back-stack entry. This
 * fragment is the view for SettingsHandheldPresenter, which it builds in onCreateView; the
 * presenter calls back into its PIN popups, messages and navigation methods. onStart only acts
 * while the main list is on top: it links the Iris preferences back to this fragment, applies the
 * visibility rules from shouldShowPreference and may open a section named in the arguments. Pages
 * behind the household PIN are stored in fragmentToOpen and are only committed by clearView after
 * the PIN passes validation. The popups build AlertDialogs from layouts inflated against this
 * fragment's root view, so they need the view to exist.
 */
package tv.mirada.iris.screens.settings.fragments

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.util.Base64
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceScreen

import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream
import java.lang.ref.WeakReference

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

import kotlinx.coroutines.launch

import tv.mirada.iris.android.androidcomponents.navigation.NavigationAction
import tv.mirada.iris.android.androidcomponents.navigation.NavigationEventBuilder
import tv.mirada.iris.android.androidcomponents.navigation.NavigationScreen
import tv.mirada.iris.android.androidcomponents.navigation.NavigationSection
import tv.mirada.iris.android.androidcomponents.navigation.NavigationStack
import tv.mirada.iris.android.androidcomponents.utility.OrientationMode
import tv.mirada.iris.android.androidcomponents.utility.PinPopupListener
import tv.mirada.iris.android.androidcomponents.utility.applyPopupStyle
import tv.mirada.iris.android.androidcomponents.utility.setOrientationMode
import tv.mirada.iris.android.androidcomponents.utility.showInfoPopup
import tv.mirada.iris.android.androidcomponents.utility.showPinInputPopup
import tv.mirada.iris.android.androidcomponents.utility.showPinPopup
import tv.mirada.iris.android.androidinterface.model.IrisDynamicConfigurationKey
import tv.mirada.iris.android.androidinterface.model.NPVR
import tv.mirada.iris.android.androidinterface.model.STB
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.DeviceRepository
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.shared.brireria.wrapper.MetrixServiceWrapper
import tv.mirada.iris.android.televisa.framescreens.view.SecondaryFrameScreenFragment
import tv.mirada.iris.android.televisa.utility.InspireKeyEvent
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.assembler.UseCaseAssembler
import tv.mirada.iris.domain.IrisConfigurationUseCase
import tv.mirada.iris.domain.application.IzziAppHelper
import tv.mirada.iris.domain.biometrics.InspireBiometricManager
import tv.mirada.iris.domain.user.GetSubscriberUseCase
import tv.mirada.iris.domain.user.LogoutUseCase
import tv.mirada.iris.domain.user.UpdateSubscriberUseCase
import tv.mirada.iris.presenters.SettingsHandheldFragmentContract
import tv.mirada.iris.presenters.SettingsHandheldPresenter
import tv.mirada.iris.presenters.profiles.OnBoardingChecker
import tv.mirada.iris.screens.profiles.ProfilesPreferencesImpl
import tv.mirada.iris.screens.profiles.view.ManageProfileFragmentHandheld
import tv.mirada.iris.screens.profiles.view.ProfileDetailFragmentHandheld
import tv.mirada.iris.screens.profiles.view.ProfileNameFragment
import tv.mirada.iris.screens.settings.enablers.ParentalControlEnabler
import tv.mirada.iris.screens.settings.interfaces.SettingsSubFragment
import tv.mirada.iris.screens.settings.views.IrisChangeProfilePreference
import tv.mirada.iris.screens.settings.views.IrisPreference
import tv.mirada.iris.screens.settings.views.IrisSwitchPreference
import tv.mirada.iris.uiframework.core.AppConfig
import tv.mirada.iris.uiframework.core.CapabilityDecisions
import tv.mirada.iris.uiframework.utils.inflate
import tv.mirada.iris.uiframework.utils.isMobile
import tv.mirada.iris.uiframework.utils.isTablet

import unnamed.PasswordDialogConfirmListener
import unnamed.PasswordPopupConfirmListener
import unnamed.PopupCancelListener

/**
 * Hosts the settings list and its detail pages, answers back-key events, and serves as the
 * presenter's view. The preferences reach it through weak references set in onStart.
 */
class SettingsFragment : Fragment(), InspireKeyEvent, PreferenceFragment, SettingsHandheldFragmentContract.View {
    companion object {
        const val defaultValue = 0
    }

    /**
     * Assigned only in onStart when the main list is on top. onParentResume,
     * resetPreferenceSelection, applyPreferenceVisibility and onClickSwitch all read it, so
     * calling any of them earlier throws UninitializedPropertyAccessException.
     */
    lateinit var preferenceScreen: PreferenceScreen

    /**
     * The entry shown as selected. navigateToSubFragment keeps the old value when it is passed a
     * null preference, and resetPreferenceSelection re-highlights it.
     */
    lateinit var lastPreference: IrisPreference
    /**
     * Built in onCreateView, so any popup callback that reaches the presenter needs the view to
     * have been created first.
     */
    lateinit var presenter: SettingsHandheldPresenter
    /**
     * Set by showHouseholdPinPopup when a PIN is entered and read by clearView once the PIN is
     * valid.
     */
    lateinit var fragmentToOpen: Fragment

    /**
     * Uses the standard XML by default. onCreate swaps it for the hospitality XML, or for the
     * instance the fragment manager restored.
     */
    var mainSettingsFragment = MainSettingsFragment(this, R.xml.fragment_settings_main)
    var firstLoad = true

    /**
     * Asks for the confirmation again after a mismatch and keeps the first PIN, so the user only
     * retypes the confirmation. It calls itself until the two match or the user cancels. Example:
     * new PIN "1234" and confirmation "1243" show this popup; entering "1234" then saves "1234".
     * The fragment is passed in explicitly so the nested listener can reach it.
     */
    fun confirmSubscriberPinError(pin: String, lifecycleOwner: SettingsFragment) {
        lifecycleOwner.requireContext().showPinPopup(
            lifecycleOwner.requireActivity().supportFragmentManager,
            R.string.HOUSEHOLD_PIN_CONFIRM_ERROR,
            R.string.ok,
            object : PinPopupListener {
                override fun onPinEntered(confirmPin: String) {
                    if (pin == confirmPin) {
                        // updateSubscriberPin is a suspend call, so it runs in the fragment's
                        // lifecycle scope and is cancelled if the fragment is destroyed.
                        lifecycleOwner.lifecycleScope.launch {
                            lifecycleOwner.presenter.updateSubscriberPin(pin)
                        }
                    } else {
                        confirmSubscriberPinError(pin, lifecycleOwner)
                    }
                }

                // Cancelling discards the new PIN and saves nothing.
                override fun onPinCancelled() {}
            }
        )
    }

    /**
     * Creates the household PIN in two steps, entry and then confirmation. The PIN is saved only
     * when both match; a mismatch goes to confirmSubscriberPinError.
     */
    override fun createSubscriberPin() {
        requireContext().showPinPopup(
            requireActivity().supportFragmentManager,
            R.string.HOUSEHOLD_PIN_ENTER_NEW,
            R.string.ok,
            object : PinPopupListener {
                override fun onPinEntered(pin: String) {
                    requireContext().showPinPopup(
                        requireActivity().supportFragmentManager,
                        R.string.HOUSEHOLD_PIN_CONFIRM,
                        R.string.ok,
                        object : PinPopupListener {
                            override fun onPinEntered(confirmPin: String) {
                                if (pin == confirmPin) {
                                    lifecycleScope.launch {
                                        presenter.updateSubscriberPin(pin)
                                    }
                                } else {
                                    // Inside the object expression, `this` is the listener, so the
                                    // fragment has to be named with a label.
                                    confirmSubscriberPinError(pin, this@SettingsFragment)
                                }
                            }

                            override fun onPinCancelled() {}
                        }
                    )
                }

                override fun onPinCancelled() {}
            }
        )
    }

    /**
     * Returns true when the back event was handled here. A null event or any other key returns
     * false, which leaves handling to the caller.
     */
    override fun handleBackKey(event: KeyEvent?): Boolean {
        when (event?.keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // On handhelds with a deeper back stack the entry is always popped
                if (!isMobile() || childFragmentManager.backStackEntryCount <= 1) {
                    // last() throws on an empty list. onCreate adds the main list, so the child
                    // manager normally holds at least that.
                    val fragmentList: List<Fragment> = childFragmentManager.fragments
                    val lastFragment = fragmentList.last()
                    // With a shallow stack, only these detail pages are popped here. Example: on a
                    // TV with only the main list added, backStackEntryCount is 1 and the top is
                    // MainSettingsFragment, so the method returns false.
                    if (!(lastFragment is SoftwareLicensesFragment ||
                            lastFragment is ProfileDetailFragmentHandheld ||
                            lastFragment is SettingFragmentLoggedParentalBlockedByAge ||
                            lastFragment is SettingFragmentFavouriteChannels ||
                            lastFragment is SettingFragmentLoggedDefaultLanguagesAudio ||
                            lastFragment is SettingFragmentLoggedDefaultLanguagesSubtitles ||
                            lastFragment is SettingFragmentLoggedParentalBlockedByChannel ||
                            lastFragment is ProfileNameFragment)
                    ) {
                        return false
                    }
                }

                childFragmentManager.popBackStack()
                // A null preference resets the toolbar to the default settings title.
                updateToolbarTitle(null)
                return true
            }

            else -> return false
        }
    }

    /**
     * Asks for the household PIN and passes it to the suspend function the presenter supplied. The
     * trailing true argument is simply forwarded to showPinInputPopup.
     */
    override fun showSubscriberPinPopup(function: suspend (String) -> Unit) {
        requireContext().showPinInputPopup(
            requireActivity().supportFragmentManager,
            R.string.HOUSEHOLD_PIN_TITLE,
            R.string.ok,
            object : PinPopupListener {
                override fun onPinEntered(pin: String) {
                    lifecycleScope.launch {
                        function(pin)
                    }
                }

                override fun onPinCancelled() {
                    // Cancelling puts the profiles PIN switch back to the stored subscriber value,
                    // undoing the user's toggle.
                    refreshPinSwitch()
                }
            },
            true
        )
    }

    /**
     * Refreshes the summary of each Iris preference at the top level and one category deep. Each
     * enabled preference that is focused opens the account info page again for lastPreference, so
     * two focused entries would navigate twice.
     */
    override fun onParentResume() {
        loop@ for (i in 0 until preferenceScreen.preferenceCount) {
            val preference = preferenceScreen.getPreference(i)
            if (preference is PreferenceCategory) {
                val categoryPreference = preference
                for (x in 0 until categoryPreference.preferenceCount) {
                    val subPref = categoryPreference.getPreference(x)

                    if (subPref is IrisPreference) {
                        val irisPref = subPref
                        irisPref.updateSummary()
                        if (irisPref.isEnabled && irisPref.focused) {
                            navigateToSubFragment(SettingFragmentLoggedAccountInfo(), lastPreference, null)
                        }
                    }
                }
                // A category is handled entirely by the inner loop, and the else-if branch below
                // is for entries that sit directly on the screen.
                continue@loop
            } else if (preference is IrisPreference) {
                val irisPref = preference
                irisPref.updateSummary()
                if (irisPref.isEnabled && irisPref.focused) {
                    navigateToSubFragment(SettingFragmentLoggedAccountInfo(), lastPreference, null)
                }
            }
        }
    }

    /**
     * Shows the update-error info popup and then syncs the PIN switch back to the stored state.
     */
    override fun showLoading() {
        showInfoPopup(
            requireContext(),
            null,
            getString(R.string.iris_error_update),
            R.string.popup_ok,
            {}
        )
        refreshPinSwitch()
    }

    /**
     * Works like showSubscriberPinPopup but uses the error title. Each retry goes back through the
     * presenter's function, which can call this again for another wrong PIN.
     */
    override fun showSubscriberPinError(function: suspend (String) -> Unit) {
        requireContext().showPinPopup(
            requireActivity().supportFragmentManager,
            R.string.HOUSEHOLD_PIN_ERROR,
            R.string.ok,
            object : PinPopupListener {
                override fun onPinEntered(pin: String) {
                    lifecycleScope.launch {
                        function(pin)
                    }
                }

                override fun onPinCancelled() {
                    refreshPinSwitch()
                }
            }
        )
    }

    /**
     * Any exception from startActivity, for example when no activity can handle the intent, is
     * printed and swallowed, so nothing opens.
     */
    override fun launchIntent(intent: Intent) {
        try {
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun hideLoading() {
        // Restarting the presenter reloads the subscriber state into the screen.
        presenter.start()
    }

    /**
     * The message resource must not be null, because the !! throws otherwise. A null error code
     * hides the code label. The dialog can be dismissed by tapping outside it, and its OK button
     * has no listener.
     */
    override fun showMessage(messageRes: Int?, errorCodeRes: Int?) {
        val popupLayoutShared = AlertDialog.Builder(requireContext())

        // Inflating against the root view requires onCreateView to have run; before that the cast
        // fails.
        val preferenceErrorLayout = this.view as ViewGroup
        val popupLayout: View = preferenceErrorLayout.inflate(R.layout.preference_error_popup, false)
        popupLayoutShared.setView(popupLayout)

        val preferenceErrorPopupLabel = popupLayout.findViewById<View>(R.id.preference_error_popup_label) as TextView
        val preferenceErrorPopupErrorCode = popupLayout.findViewById<View>(R.id.preference_error_popup_errorcode) as TextView

        preferenceErrorPopupLabel.setText(messageRes!!)
        if (errorCodeRes == null) {
            preferenceErrorPopupErrorCode.visibility = View.GONE
        } else {
            preferenceErrorPopupErrorCode.setText(errorCodeRes)
        }
        popupLayoutShared.setCancelable(true)
        popupLayoutShared.setPositiveButton(resources.getString(R.string.pref_popup_ok), null)

        val alertDialog: AlertDialog = popupLayoutShared.create()
        applyPopupStyle(alertDialog)
        alertDialog.show()
    }

    /**
     * Shows the PIN-changed text as a plain info popup.
     */
    override fun showFailure() {
        showInfoPopup(
            requireContext(),
            null,
            getString(R.string.HOUSEHOLD_PIN_CHANGED),
            R.string.popup_ok,
            {}
        )
    }

    /**
     * Retry loop for a page behind the PIN. A valid PIN lets clearView open fragmentToOpen, and a
     * wrong one shows this popup again through the presenter's view. fragmentToOpen must already
     * be set by showHouseholdPinPopup.
     */
    override fun showSubscriberPinErrorBlockedFragment() {
        requireContext().showPinPopup(
            requireActivity().supportFragmentManager,
            R.string.HOUSEHOLD_PIN_ERROR,
            R.string.ok,
            object : PinPopupListener {
                override fun onPinEntered(pin: String) {
                    lifecycleScope.launch {
                        // Validation is a suspend call, so it runs in the lifecycle scope;
                        // cancelling the popup starts nothing.
                        if (presenter.validateSubscriberPinUseCase.isPinValid(pin)) {
                            presenter.view.clearView()
                        } else {
                            presenter.view.showSubscriberPinErrorBlockedFragment()
                        }
                    }
                }

                override fun onPinCancelled() {}
            }
        )
    }

    /**
     * Central routing for detail pages. The first matching branch wins, so the PIN gates are
     * checked before profile handling and before the plain transaction. On tablets the toolbar
     * title is updated first.
     */
    override fun navigateToSubFragment(fragment: Fragment, preference: IrisPreference?, titleSection: String?) {
        if (isTablet()) {
            updateToolbarTitle(preference)
        }

        // Passing null requires lastPreference to have been set by an earlier call or by onStart.
        lastPreference = preference ?: lastPreference
        // Sub pages get this fragment before they are shown so they can call back into it.
        if (fragment is SettingsSubFragment) {
            fragment.attachToFragment(this)
        }

        when {
            fragment is SettingFragmentManageDevices && CapabilityDecisions.getInstance().isManageDevicesPinRequired() ->
                showHouseholdPinPopup(fragment)
            (
                preference?.key == "parentalBlockedByAgeHospitalityPreference" ||
                    preference?.key == "parentalBlockedByChannelHospitalityPreference"
                ) -> showHouseholdPinPopup(fragment)

            fragment is ManageProfileFragmentHandheld -> {
                // Holds the transaction as a lambda so it can run at once or after the
                // asynchronous onboarding check.
                val profileNavigation = {
                    if (isTablet()) {
                        val fragmentTransaction = childFragmentManager.beginTransaction()
                        // On tablets the detail container is replaced and the list stays visible,
                        // so the selected entry is highlighted again afterwards.
                        fragmentTransaction.replace(R.id.containerSettingsDetails, fragment, null)
                        fragmentTransaction.addToBackStack(null)
                        fragmentTransaction.commit()
                        resetPreferenceSelection()
                    } else {
                        val fragmentTransaction = childFragmentManager.beginTransaction()
                        fragmentTransaction.replace(R.id.containerSettings, fragment, null)
                        // On other devices the page replaces the list itself, and the back-stack
                        // entry is named after the fragment's tag.
                        fragmentTransaction.addToBackStack(fragment.tag)
                        fragmentTransaction.commit()
                    }
                }

                if (AndroidIrisInterface.isOnBoardingEnabled) {
                    // The view lifecycle scope cancels the check if the view is destroyed before
                    // it finishes.
                    viewLifecycleOwner.lifecycleScope.launch {
                        val useCase = OnBoardingChecker(UseCaseAssembler.getProfileListUseCase())
                        if (useCase.isOnBoardingCompleted()) {
                            profileNavigation()
                        } else {
                            val navMan = Assemblers.navigationManager
                            // When onboarding is incomplete, the onboarding flow opens with an
                            // empty bundle instead of the profile page.
                            navMan.openOnBoarding(Bundle())
                        }
                    }
                } else {
                    profileNavigation()
                }
            }

            else -> {
                if (isTablet()) {
                    val fragmentTransaction = childFragmentManager.beginTransaction()
                    fragmentTransaction.replace(R.id.containerSettingsDetails, fragment, null)
                    fragmentTransaction.addToBackStack(null)
                    fragmentTransaction.commit()

                    // Highlights lastPreference in the list that stays visible on tablets.
                    resetPreferenceSelection()
                } else {
                    val fragmentTransaction = childFragmentManager.beginTransaction()
                    fragmentTransaction.replace(R.id.containerSettings, fragment, null)
                    fragmentTransaction.addToBackStack(fragment.tag)
                    fragmentTransaction.commit()
                }

                // Keeps the app-wide navigation section in step with the page. Opening rental
                // history selects RENTALS and pushes a non-persistent RENTALS state with the
                // rental view flag. Opening any other page while RENTALS is current pushes a
                // SETTINGS state. Example: rentals, then licenses, leaves SETTINGS on top of the
                // stack.
                if (fragment is RentalsHistoryFragment) {
                    Assemblers.navigationManager.selectSection("RENTALS", true, null)

                    val rentalsState = NavigationEventBuilder().apply {
                        setAction(NavigationAction.CATEGORY)
                        setName("RENTALS")
                        setCategory("RENTALS")
                        setScreen(NavigationScreen.PREFERENCES)
                        setPersistent(false)
                        setSection(NavigationSection.RENTALS)
                        setRentalView(true)
                    }.build()

                    NavigationStack.getInstance().push(rentalsState)
                } else if (NavigationStack.getInstance().currentSection() == NavigationSection.RENTALS) {
                    Assemblers.navigationManager.selectSection("SETTINGS", false, null)
                    val settingState = NavigationEventBuilder().apply {
                        setAction(NavigationAction.CATEGORY)
                        setName("SETTINGS")
                        setCategory("SETTINGS")
                        setScreen(NavigationScreen.PREFERENCES)
                        setPersistent(false)
                        setSection(NavigationSection.SETTINGS)
                        setRentalView(false)
                    }.build()

                    NavigationStack.getInstance().push(settingState)
                }
            }
        }
    }

    /**
     * Gate for pages that need the household PIN. The page is stored when a PIN is entered, and
     * only a valid PIN commits it through clearView. Cancelling opens nothing.
     */
    private fun showHouseholdPinPopup(fragment: Fragment) {
        requireContext().showPinInputPopup(
            requireActivity().supportFragmentManager,
            R.string.HOUSEHOLD_PIN_TITLE,
            R.string.ok,
            object : PinPopupListener {
                override fun onPinEntered(pin: String) {
                    // Manage-devices and age-block pages are kept as they are. Any other page is
                    // cast to the channel-block type, so callers must pass one of these three
                    // types.
                    fragmentToOpen = when (fragment) {
                        is SettingFragmentManageDevices, is SettingFragmentLoggedParentalBlockedByAge -> fragment
                        else -> fragment as SettingFragmentLoggedParentalBlockedByChannel
                    }
                    lifecycleScope.launch {
                        if (presenter.validateSubscriberPinUseCase.isPinValid(pin)) {
                            presenter.view.clearView()
                        } else {
                            presenter.view.showSubscriberPinErrorBlockedFragment()
                        }
                    }
                }

                override fun onPinCancelled() {}
            },
            true
        )
    }

    /**
     * Logs the user out. It tracks a "Close" event, calls logout when a user service exists, stops
     * the Metrix session, clears the stored profile preferences and resets AppConfig. It pops no
     * fragment itself.
     */
    override fun navigateBack() {
        LogoutUseCase()
            .apply {
                userService = AndroidIrisInterface.userService
            }.let {
                Assemblers.navigationManager.trackEvent("Close", "STATE", "Close")
                it.userService?.logout()
                MetrixServiceWrapper.getInstance().stopSession()
                // The cast requires the assembler to hold a ProfilesPreferencesImpl and throws
                // otherwise.
                val profilesPreferences = Assemblers.profilesPreferences as ProfilesPreferencesImpl
                profilesPreferences.clear()

                AppConfig.reset()
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets the screen orientation from the device type before any child page is added.
        setOrientationMode(activity, OrientationMode.DEVICE_TYPE)

        // Hospitality configurations use their own XML list.
        if (UseCaseAssembler.configuration().isHospitality()) {
            mainSettingsFragment = MainSettingsFragment(this, R.xml.fragment_settings_main_hospitality)
        }
        // A re-created screen gets its settings list back from the fragment manager, shown or under
        // the page it opened.
        (childFragmentManager.findFragmentByTag("mainSettings") as? MainSettingsFragment)?.let {
            mainSettingsFragment = it
            return
        }

        // The main list is added with a back-stack entry, so it counts in backStackEntryCount.
        // That is why handleBackKey treats a count of 1 as "only the list", and a count of 2 on a
        // handheld (list plus a page) always pops.
        val fragmentTransaction = childFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.containerSettings, mainSettingsFragment, "mainSettings")
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A new presenter is built each time the view is created, wired to the current user
        // service and the assembled use cases.
        presenter = SettingsHandheldPresenter(
            this,
            GetSubscriberUseCase(AndroidIrisInterface.userService),
            UseCaseAssembler.validateSubscriberPinUseCase(),
            UpdateSubscriberUseCase(AndroidIrisInterface.userService),
            UseCaseAssembler.activeProfileUseCase()
        )
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Reapplied on each resume so the container behind the child pages stays transparent.
        view?.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.transparent_color))
    }

    @Suppress("NestedBlockDepth")
    override fun onStart() {
        super.onStart()
        if (childFragmentManager.fragments.lastOrNull() is MainSettingsFragment) {
            preferenceScreen = mainSettingsFragment.preferenceScreen

            // The three preference types each declare their own reference field, so each type is
            // assigned separately; other preference types get no link.
            loop@ for (i in 0 until preferenceScreen.preferenceCount) {
                val preference = preferenceScreen.getPreference(i)
                if (preference is PreferenceCategory) {
                    val categoryPreference = preference
                    for (x in 0 until categoryPreference.preferenceCount) {
                        val subPref = categoryPreference.getPreference(x)

                        if (subPref is IrisPreference) {
                            subPref.settingsFragmentRef = WeakReference(this)
                        } else if (subPref is IrisSwitchPreference) {
                            subPref.settingsFragmentRef = WeakReference(this)
                        } else if (subPref is IrisChangeProfilePreference) {
                            subPref.settingsFragmentRef = WeakReference(this)
                        }
                    }
                    continue@loop
                } else if (preference is IrisPreference) {
                    preference.settingsFragmentRef = WeakReference(this)
                } else if (preference is IrisSwitchPreference) {
                    preference.settingsFragmentRef = WeakReference(this)
                } else if (preference is IrisChangeProfilePreference) {
                    preference.settingsFragmentRef = WeakReference(this)
                }
            }
            // Runs after linking, so preferences that are still hidden still hold a reference to
            // the fragment.
            applyPreferenceVisibility()

            if (isTablet()) {
                // Tablets open account info in the detail pane by default. The list XML must
                // contain "userPreference", or the !! throws.
                lastPreference = mainSettingsFragment.preferenceScreen
                    .findPreference<Preference>("userPreference")!! as IrisPreference
                navigateToSubFragment(SettingFragmentLoggedAccountInfo(), lastPreference, null)
            }

            val sectionToEnter = arguments?.getString("sectionKey")
            sectionToEnter?.let {
                // The key is removed before use, so a later onStart does not reopen the same
                // section.
                arguments?.remove("sectionKey")
                val preferenceToEnter = preferenceScreen.findPreference<IrisPreference>(sectionToEnter)
                // This local shadows the property. The factory can return null, and then nothing
                // opens, as it also does for a key missing from the list.
                val fragmentToOpen = SettingsFragmentFactory.getSectionFragment(sectionToEnter)
                if (preferenceToEnter != null && fragmentToOpen != null) {
                    navigateToSubFragment(
                        fragmentToOpen,
                        preferenceToEnter,
                        null
                    )
                }
            }
        }
    }

    @Suppress("CyclomaticComplexMethod")
    fun shouldShowPreference(key: String): Boolean {
        val shouldShow = when (key) {
            "userPreference" -> true
            "profilesCategory" -> {
                (Assemblers.profilesPreferences as ProfilesPreferencesImpl).isProfilesEnabled()
            }
            "obtainNewPinPreference",
            "pinToAddProfilesPreference" -> true

            "changeProfilePreference" -> {
                (Assemblers.profilesPreferences as ProfilesPreferencesImpl).isProfilesEnabled()
            }

            /*
           * Notifications category
           */
            "notificationsCategory" -> IrisConfigurationUseCase.getInstance().getBoolean(IrisDynamicConfigurationKey.PUSH_ENABLED)
            /**
             * Parental status category
             */
            "parentalStatusCategory",
            "parentalStatusPreference",
            "parentalBlockedByChannelPreference",
            "parentalBlockedByAgePreference",
            "parentalPinPreference" -> true
            "parentalPassToPurchasesPreference" -> {
                // Both the purchases capability and the purchase PIN capability have to be on.
                CapabilityDecisions.getInstance().isPurchasesEnabled() &&
                    CapabilityDecisions.getInstance().isPurchasePinEnabled()
            }
            "downloadsCategory" -> UseCaseAssembler.configuration().getBoolean("DNP_AVAILABLE", false)
            "hospitalityCategory" -> true
            "parentalBlockedByAgeHospitalityPreference" -> {
                // Shown when the active profile has parental control enabled. With no active
                // profile the entry is shown.
                val profile = UseCaseAssembler.activeProfileUseCase().activeProfile
                profile?.parentalControlEnabled
                    ?: true
            }
            "parentalBlockedByChannelHospitalityPreference" -> {
                val profile = UseCaseAssembler.activeProfileUseCase().activeProfile
                profile?.parentalControlEnabled
                    ?: true
            }

            /*
            * Audio category
            */
            "defaultLanguagesPreference",
            "soundQualityPreference",
            "defaultAudioLanguagePreference",
            "defaultSubtitlesLanguagePreference" -> true

            /**
             * Application category
             */
            "applicationCategory",
            "defaultScreenPreference" -> true
            "biometricStatusPreference" -> {
                // Needs an attached activity, because requireActivity throws otherwise.
                val biometricManager = InspireBiometricManager(requireActivity(), requireContext())
                biometricManager.isBiometricAvailable()
            }
            "clearAppCachePreference" -> true

            /*
             * Accounts
             */
            "accountsCategory",
            "manageDevicesPreference" -> true

            "STBListPreference" -> {
                // Hidden when the repository has no device list yet.
                if ((AndroidIrisInterface.deviceRepository as DeviceRepository).getDeviceList() != null) {
                    val deviceList = (AndroidIrisInterface.deviceRepository as DeviceRepository).getDeviceList()!!
                    // Shown only when a set-top box other than a network recorder is registered
                    deviceList.devices.any { it is STB && it !is NPVR } &&
                        !CapabilityDecisions.getInstance().isStbListHidden()
                } else {
                    false
                }
            }

            "antivirusPreference" -> true
            "purchasesHistoryPreference" -> {
                CapabilityDecisions.getInstance().isPurchasesEnabled() && !UseCaseAssembler.configuration().isHospitality()
            }
            "myVouchersPreference" -> {
                // Vouchers need both the feature and redemption enabled, and the entry is never
                // shown in hospitality.
                if (CapabilityDecisions.getInstance().isVouchersEnabled() && CapabilityDecisions.getInstance().isVoucherRedeemEnabled()) {
                    !UseCaseAssembler.configuration().isHospitality()
                } else {
                    false
                }
            }
            "goIzziAppPreference" -> {
                val packageName = requireContext().packageName
                // Shown only in builds whose package name contains this text, and only outside
                // hospitality.
                if (packageName.contains("izzigo")) {
                    !UseCaseAssembler.configuration().isHospitality()
                } else {
                    false
                }
            }
            "logOutPreference" -> true

            /*
            * About category
            */
            "aboutCategory",
            "softwareVersionPreference",
            "creditsPreference",
            "licensesPreference" -> true
            else -> {
                true
            }
        }
        // Only a key that passed the first stage can still be hidden by the debug gate.
        if (shouldShow) {
            return when (key) {
                "chromecastAppIdCategory",
                "metrixCategory",
                "timeFormatModeCategory",
                "customMenuTargetCategory",
                "debugInfoCategory",
                "serverConfigCategory",
                "ignoreSSLErrorsCategory",
                "debugPlayerInfoCategory",
                "enableProfilePreference" -> AndroidIrisInterface.userService?.currentUser?.subscriber?.type == "Test"
                else -> true
            }
        }
        return false
    }

    /**
     * Handles switch toggles from the list. The profile PIN setting is saved through the
     * presenter, and the parental status switch shows or hides the two hospitality parental
     * entries. Any other key, or an entry missing from the screen, does nothing.
     */
    fun onClickSwitch(key: String, checked: Boolean) {
        when (key) {
            "pinToAddProfilesPreference" -> {
                lifecycleScope.launch {
                    presenter.updatePinToAddProfiles(checked)
                }
            }

            "parentalStatusPreference" -> {
                (preferenceScreen.findPreference<Preference>("parentalBlockedByAgeHospitalityPreference") as IrisPreference?).also {
                    if (checked) {
                        it?.setVisible(true)
                    } else {
                        it?.setVisible(false)
                    }
                }
                (preferenceScreen.findPreference<Preference>("parentalBlockedByChannelHospitalityPreference") as IrisPreference?).also {
                    if (checked) {
                        it?.setVisible(true)
                    } else {
                        it?.setVisible(false)
                    }
                }
            }
        }
    }

    /**
     * Builds a "username;stored pass" string from the current user and the value stored under
     * "pass". It serializes that string as a Java object, encrypts it with AES through the "BC"
     * provider and the key from IzziAppHelper, and Base64-encodes it without wrapping or padding.
     * It then launches the companion package named below with the result as an extra. With no
     * current user, the username part becomes the text "null".
     */
    override fun popBackStack() {
        val ctx = requireContext()
        AndroidIrisInterface.userService?.currentUser.run {
            "${this?.username};${Assemblers.secureAppDataStorage.retrieve("pass")}"
        }.let { encryptedData ->
            try {
                // Any failure while encrypting is printed and yields a null token, and the app is
                // still launched with that null extra.
                val cipher = Cipher.getInstance("AES", "BC")
                cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(IzziAppHelper.getEncryptionKey(), "AES"))
                val baos = ByteArrayOutputStream()
                val oos = ObjectOutputStream(baos)
                oos.writeObject(encryptedData)
                oos.flush()
                Base64.encodeToString(cipher.doFinal(baos.toByteArray()), Base64.NO_WRAP or Base64.NO_PADDING)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }.let { token ->
            try {
                // If the package is not installed, the launch intent is null and starting it
                // fails. The catch then opens the store's market link, and falls back to its web
                // page when nothing handles market links.
                val intent = ctx.packageManager.getLaunchIntentForPackage("telecom.televisa.com.izzi")
                intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent?.action = Intent.ACTION_MAIN
                intent?.putExtra("telecom.televisa.com.izzi.TOKEN", token)
                ctx.startActivity(intent)
            } catch (_: Exception) {
                try {
                    ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=telecom.televisa.com.izzi")))
                } catch (_: ActivityNotFoundException) {
                    ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=telecom.televisa.com.izzi")))
                }
            }
        }
    }

    /**
     * Commits fragmentToOpen the same way as the plain branch of navigateToSubFragment, without
     * the rentals handling. It is only valid after showHouseholdPinPopup has set fragmentToOpen.
     */
    override fun clearView() {
        if (isTablet()) {
            val fragmentTransaction = childFragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.containerSettingsDetails, fragmentToOpen, null)
            fragmentTransaction.addToBackStack(null)
            fragmentTransaction.commit()

            resetPreferenceSelection()
        } else {
            val fragmentTransaction = childFragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.containerSettings, fragmentToOpen, null)
            fragmentTransaction.addToBackStack(fragmentToOpen.tag)
            fragmentTransaction.commit()
        }
    }

    /**
     * Clears focus on every Iris preference at the top level and one category deep, then focuses
     * lastPreference. The clearing has to come first so lastPreference ends up highlighted even
     * when it sits in a category.
     */
    fun resetPreferenceSelection() {
        loop@ for (i in 0 until preferenceScreen.preferenceCount) {
            val preference = preferenceScreen.getPreference(i)
            if (preference is PreferenceCategory) {
                val categoryPreference = preference
                for (x in 0 until categoryPreference.preferenceCount) {
                    if (categoryPreference.getPreference(x) is IrisPreference) {
                        val irisPreference = categoryPreference.getPreference(x) as IrisPreference
                        irisPreference.focused = false
                        irisPreference.refreshBackground()
                    }
                }
                continue@loop
            } else if (preference is IrisPreference) {
                preference.focused = false
                preference.refreshBackground()
            }
        }

        lastPreference.focused = true
        lastPreference.refreshBackground()
    }

    /**
     * Applies shouldShowPreference to each top-level entry and to the direct children of each
     * category. Deeper nesting is not visited.
     */
    fun applyPreferenceVisibility() {
        loop@ for (i in 0 until preferenceScreen.preferenceCount) {
            val preference = preferenceScreen.getPreference(i)
            preference.setVisible(shouldShowPreference(preference.key))
            if (preference is PreferenceCategory) {
                val categoryPreference = preference
                for (x in 0 until categoryPreference.preferenceCount) {
                    categoryPreference.getPreference(x).also {
                        it.setVisible(shouldShowPreference(it.key))
                    }
                }
                continue@loop
            }
        }
    }

    /**
     * Sets the profile PIN switch to the stored subscriber value, which is false when there is no
     * user or subscriber. It is used after a cancelled or failed PIN entry to undo the user's
     * toggle. A missing switch or switch widget leaves nothing changed.
     */
    fun refreshPinSwitch() {
        val switch = mainSettingsFragment.preferenceScreen.findPreference<Preference>("pinToAddProfilesPreference") as IrisSwitchPreference?
        switch?.let {
            val parentalStatus = presenter.getSubscriberUseCase
                .userService
                .currentUser
                ?.subscriber
                ?.pinToAddProfiles
                ?: false
            switch.switchWidget?.isChecked = parentalStatus
        }
    }

    /**
     * Finds the frame screen fragments in the activity's manager and sets their title to the
     * preference's default title, or to the settings title when the preference is null. The title
     * is then copied to the toolbar and its title view.
     */
    fun updateToolbarTitle(preference: IrisPreference?) {
        activity?.supportFragmentManager?.fragments?.forEach { fragment ->
            if (fragment is SecondaryFrameScreenFragment) {
                preference?.let {
                    fragment.title = it.defaultTitle.toString()
                } ?: kotlin.run {
                    fragment.title = resources.getString(R.string.title_section_settings)
                }

                (fragment as? SecondaryFrameScreenFragment)?.let {
                    it.title?.let { title ->
                        it.toolbar.title = title
                        it.toolbar.titleView?.text = title
                    }
                }
            }
        }
    }

    /**
     * Asks the user to re-enter the password, with a label made from the error code text and the
     * try-again text. The dialog cannot be dismissed from outside, so only its buttons close it.
     * The listeners receive the field, this fragment, the target page and the enabler.
     */
    fun showPasswordPopup(fragment: Fragment, enabler: ParentalControlEnabler) {
        val popupLayoutShared = AlertDialog.Builder(requireContext())

        val preferenceErrorLayout = this.view as ViewGroup
        val popupLayout: View = preferenceErrorLayout.inflate(R.layout.preference_error_password_popup, false)
        popupLayoutShared.setView(popupLayout)

        val preferenceErrorPopupEditText = popupLayout.findViewById<View>(R.id.preference_error_password_popup_edittext) as EditText
        preferenceErrorPopupEditText.transformationMethod = PasswordTransformationMethod()

        // The label is both strings joined by one space.
        val preferenceErrorPopupErrorCode = resources.getString(R.string.iris_error_reintroduce_password_code)
        val preferenceErrorPopupErrorTryAgain = resources.getString(R.string.GENERIC_TRY_AGAIN_BUTTON)
        val preferenceErrorPopupLabelText = "$preferenceErrorPopupErrorCode $preferenceErrorPopupErrorTryAgain"

        popupLayout.findViewById<TextView>(R.id.preference_error_password_popup_title).text = resources.getString(R.string.iris_error_reintroduce_password)
        popupLayout.findViewById<TextView>(R.id.preference_error_password_popup_label).text =
            preferenceErrorPopupLabelText

        popupLayoutShared.setCancelable(false) // enforce positive button click

        popupLayoutShared.setPositiveButton(resources.getString(R.string.pref_popup_ok), PasswordPopupConfirmListener(preferenceErrorPopupEditText, this, fragment, enabler))
        popupLayoutShared.setNegativeButton(resources.getString(R.string.GENERIC_CANCEL), PopupCancelListener(enabler, 2))

        val alertDialog: AlertDialog = popupLayoutShared.create()
        applyPopupStyle(alertDialog)
        alertDialog.show()
    }

    override fun closeScreen() {
        // Pops one entry from the child back stack. The pop is asynchronous and returns before the
        // page is removed.
        childFragmentManager.popBackStack()
    }

    /**
     * Password prompt with a caller-supplied title resource. confirmMaturity and the enabler are
     * forwarded to the confirm listener, and the dialog can only be closed with OK or Cancel.
     */
    fun showPasswordPopupWithTitle(title: Int, fragment: Fragment, enabler: ParentalControlEnabler, confirmMaturity: Boolean) {
        val popupLayoutShared = AlertDialog.Builder(requireContext())

        val preferenceErrorLayout = this.view as ViewGroup
        val popupLayout: View = preferenceErrorLayout.inflate(R.layout.preference_popup_password, false)
        val preferenceErrorPopupEditText = popupLayout.findViewById<View>(R.id.preference_popup_label_edittext) as EditText
        preferenceErrorPopupEditText.transformationMethod = PasswordTransformationMethod()

        popupLayoutShared.setCancelable(false) // enforce positive button click

        popupLayoutShared.setPositiveButton(resources.getString(R.string.pref_popup_ok), PasswordDialogConfirmListener(preferenceErrorPopupEditText, this, fragment, enabler, confirmMaturity, 1))
        popupLayoutShared.setNegativeButton(resources.getString(R.string.GENERIC_CANCEL), PopupCancelListener(enabler, 1))

        // The view is set after the buttons, which still works because the builder only assembles
        // the dialog at create().
        popupLayoutShared.setView(popupLayout)
        val popupLayoutTitle = popupLayout.findViewById<TextView>(R.id.preference_popup_label_title)
        popupLayoutTitle.text = resources.getString(title)
        val popupLayoutDescription = popupLayout.findViewById<TextView>(R.id.preference_popup_label_text)
        popupLayoutDescription.text = resources.getString(R.string.password_popup_label)

        val alertDialog: AlertDialog = popupLayoutShared.create()
        applyPopupStyle(alertDialog)
        alertDialog.show()
    }
}
