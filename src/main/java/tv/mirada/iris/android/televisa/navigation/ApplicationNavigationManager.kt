package tv.mirada.iris.android.televisa.navigation

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.RecognizerIntent

import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import java.lang.ref.WeakReference

import tv.iris.logger.Logger
import tv.mirada.iris.android.androidinterface.comms.notifications.NotificationOrigin
import tv.mirada.iris.android.androidinterface.model.DeepLinkData
import tv.mirada.iris.android.androidinterface.model.DeepLinkLocator
import tv.mirada.iris.android.androidinterface.model.ElementsContext
import tv.mirada.iris.android.androidinterface.model.ElementsSection
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.LinkedRecordingParent
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.DeepLinkRepository
import tv.mirada.iris.android.androidinterface.service.ProfileRepository
import tv.mirada.iris.android.androidinterface.model.URLImageLocator
import tv.mirada.iris.android.androidcomponents.navigation.NavigationStack
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.application.view.MenuHandler
import tv.mirada.iris.android.televisa.framescreens.view.SecondaryFrameScreenFragment
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.android.televisa.pvr.view.MyRentalsFragment
import tv.mirada.iris.android.televisa.pvr.view.RecordingsFragment
import tv.mirada.iris.android.televisa.remoteControl.oldRemote.presenter.RemoteScreenPresenter
import tv.mirada.iris.android.televisa.remoteControl.oldRemote.view.RemoteFragment
import tv.mirada.iris.android.televisa.upgrade.UpgradesFragment
import tv.mirada.iris.screens.mydownloads.MyDownloadsFragment
import tv.mirada.iris.screens.operatorpackage.OperatorPackageFragment
import tv.mirada.iris.screens.onboarding.view.OnBoardingDoneFragmentHandheld
import tv.mirada.iris.screens.search.PowerSearchFragment
import tv.mirada.iris.uiframework.presenter.ExtendedInfoContract
import tv.mirada.iris.domain.remote.RemoteControlStatusManager
import tv.mirada.iris.presenters.MenuPresenter

/**
 * Shows the app's screens in [containerId] of the activity. A root screen (log-in, home) replaces
 * whatever was shown and clears the back stack, so going back from it leaves the app. Calls may
 * come from any thread; the screens change on the main thread. The activity is held weakly: once
 * it is gone, nothing happens.
 */
class ApplicationNavigationManager(activity: FragmentActivity, @IdRes private val containerId: Int) {

    private val activityRef = WeakReference(activity)
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Where the navigation asked for now comes from (an ad banner, say); null for the app itself.
     */
    enum class NavigationContext {
        AD_BANNER
    }

    var navigationContext: NavigationContext? = null

    /**
     * The device's speech recognition, started from the activity: the first of what it heard is
     * searched for.
     */
    private val speechRecognition = activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        it.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()?.let { spoken ->
            show(PowerSearchFragment.newInstance(false, false, spoken), SEARCH_TAG)
        }
    }

    /**
     * Opens what a banner or notification carries in [extraInfo]: an app link, as launchDeepLink
     * does. Nothing happens without one.
     */
    fun launchContent(extraInfo: String?, origin: NotificationOrigin?) {
        extraInfo?.let { launchDeepLink(it, origin, false) }
    }

    fun showLogin() {
        showRoot(ScreenFactory.createLoginScreen(), ScreenFactory.LOGIN_TAG)
    }

    fun showHome() {
        showRoot(ScreenFactory.createHomeScreen(), ScreenFactory.HOME_TAG)
    }

    /**
     * The profile selection, as a root screen or over the current screen with [addToBackStack].
     */
    fun showSelectProfile(notificationId: String?, addToBackStack: Boolean) {
        val screen = ScreenFactory.createSelectProfileScreen(notificationId, addToBackStack)
        if (addToBackStack) navigateToFragment(screen, true, ScreenFactory.SELECT_PROFILE_TAG)
        else showRoot(screen, ScreenFactory.SELECT_PROFILE_TAG)
    }

    /**
     * Home as a root screen, or over the current screen (back returns to it) with
     * [addToBackStack].
     */
    fun launchHome(addToBackStack: Boolean) {
        if (addToBackStack) {
            show(ScreenFactory.createHomeScreen(), ScreenFactory.HOME_TAG)
        } else {
            showHome()
        }
    }

    /**
     * The log-in screen as a root screen, given [args].
     */
    fun launchLogin(args: Bundle) {
        showRoot(ScreenFactory.createLoginScreen().apply { arguments = args }, ScreenFactory.LOGIN_TAG)
    }

    /**
     * Opens the app's own link [deepLink]: "notificationsPreference" is the notification settings.
     */
    fun launchDeepLink(deepLink: String, origin: NotificationOrigin?, fromRight: Boolean) {
        when (deepLink) {
            "notificationsPreference" -> showSettings(fromRight, deepLink)
            else -> Logger.warning(TAG, "No screen for the link $deepLink")
        }
    }

    /**
     * Shows [fragment] in the screen container under [tag]; with [addToBackStack] back returns to
     * the screen before, else it replaces it.
     */
    fun navigateToFragment(fragment: Fragment, addToBackStack: Boolean, tag: String?) {
        onMainThread {
            val activity = activityRef.get()
            if (activity == null || activity.isFinishing) return@onMainThread
            val manager = activity.supportFragmentManager
            if (manager.isStateSaved) return@onMainThread
            val transaction = manager.beginTransaction().replace(containerId, fragment, tag)
            if (addToBackStack) transaction.addToBackStack(tag)
            transaction.commit()
        }
    }

    /**
     * Lets the user move between sections (the side menu) or not.
     */
    fun setNavigationEnabled(enabled: Boolean) {
        (activityRef.get() as? MenuHandler)?.setMenuEnabled(enabled)
    }

    fun openWebPage(url: String) {
        val activity = activityRef.get() ?: return
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            Logger.warning(TAG, "No app shows the web page $url")
        }
    }

    /**
     * The home section shows the home screen, the live section live TV and the guide section the
     * TV guide; rentals, subscriptions, downloads and my stuff show their lists over the screen
     * shown, and the partner app's section opens the partner app. Any other section opens nothing
     * and is logged.
     */
    fun openSection(sectionType: ElementsSection.Type, sectionId: Int?, origin: NotificationOrigin?, showCollectionBar: Boolean) {
        when (sectionType) {
            ElementsSection.Type.HOME -> showHome()
            ElementsSection.Type.LIVE -> openLiveTv(null)
            ElementsSection.Type.GUIDE -> show(ScreenFactory.createGuideScreen(), ScreenFactory.GUIDE_TAG)
            ElementsSection.Type.RENTALS -> show(MyRentalsFragment(), RENTALS_TAG)
            ElementsSection.Type.SUBSCRIPTION -> show(UpgradesFragment(), UPGRADES_TAG)
            ElementsSection.Type.MYDOWNLOADS -> show(MyDownloadsFragment(), MYDOWNLOADS_TAG)
            ElementsSection.Type.MYSTUFF -> show(RecordingsFragment.newInstance(null), RECORDINGS_TAG)
            ElementsSection.Type.NETFLIX -> navigate("", origin)
            else -> Logger.warning(TAG, "No screen yet for section $sectionType ($sectionId)")
        }
    }

    /**
     * An operator package with its services, from the arguments of
     * OperatorPackageFragment.createIntent, over the screen shown.
     */
    fun openOperatorPackage(arguments: Bundle?) {
        show(OperatorPackageFragment().apply { this.arguments = arguments }, OPERATOR_PACKAGE_TAG)
    }

    /**
     * Shows [player], a player screen set up with what it plays, over the screen shown.
     */
    fun openPlayer(player: Fragment) {
        show(player, PLAYER_TAG)
    }

    /**
     * Plays content known by its id only: the player needs its delivery resolved first
     * (PlayerHelper), which this route doesn't do yet.
     */
    fun openPlayer(contentId: String, contentType: String, launchFromStart: Boolean, isLive: Boolean, autoPlay: Boolean) {
        Logger.warning(TAG, "No player yet for $contentType $contentId")
    }

    /**
     * Opens content in another app: a link that names only its partner and content is first
     * resolved by the platform's deep link service.
     */
    fun openDeepLink(deepLinkData: DeepLinkData, origin: NotificationOrigin?) {
        val provider = deepLinkData.provider
        val contentId = deepLinkData.contentId
        if (deepLinkData.url == null && deepLinkData.packageName == null && provider != null && contentId != null) {
            // Only the partner and the content are known: the platform's deep link service gives
            // the link to them, away from the main thread.
            val repository = AndroidIrisInterface.deepLinkService as? DeepLinkRepository
            if (repository == null) {
                Logger.warning(TAG, "No deep link service for $provider $contentId")
                return
            }
            Assemblers.backgroundExecutor.execute {
                val link = repository.getDeepLink(DeepLinkLocator(provider, contentId)).data as? DeepLinkData
                onMainThread {
                    if (link != null) startDeepLink(link) else Logger.warning(TAG, "No deep link for $provider $contentId")
                }
            }
        } else {
            onMainThread { startDeepLink(deepLinkData) }
        }
    }

    /**
     * Hands the link to Android: its URL (in its app when a package is named) with its action,
     * else the named app's launch intent; an app that isn't installed opens its store page.
     */
    private fun startDeepLink(link: DeepLinkData) {
        val activity = activityRef.get() ?: return
        val packageName = link.packageName
        val intent = when {
            link.url != null -> Intent(link.action ?: Intent.ACTION_VIEW, Uri.parse(link.url)).also { intent ->
                packageName?.let { intent.setPackage(it) }
            }
            packageName != null -> activity.packageManager.getLaunchIntentForPackage(packageName)
                ?: Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
            else -> {
                Logger.warning(TAG, "The deep link names neither a link nor an app")
                return
            }
        }
        link.extras?.forEach { (key, value) -> intent.putExtra(key.toString(), value?.toString()) }
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            if (packageName != null && intent.data?.scheme != "market") {
                // The partner's app isn't installed: its store page instead.
                openWebPage("market://details?id=$packageName")
            } else {
                Logger.warning(TAG, "No app opens the deep link ${link.url}")
            }
        }
    }

    /**
     * Opens the partner app's title [assetId] (its link from the platform's deep link service), or
     * with an empty id the partner app itself.
     */
    fun navigate(assetId: String, origin: NotificationOrigin?) {
        openDeepLink(if (assetId.isEmpty()) DeepLinkData(null, null, null, null, MenuPresenter.NETFLIX_PACKAGE, null)
            else DeepLinkData(null, "NETFLIX", assetId, null, null, null), origin)
    }

    /**
     * Opens an Elements page by its id, over the screen shown (back returns to it).
     */
    fun openPage(pageId: String, origin: NotificationOrigin?) {
        show(ScreenFactory.createPageScreen(pageId), ScreenFactory.PAGE_TAG)
    }

    /**
     * Shows the details of the content [contentId] (of the event [eventId] when given) over the
     * screen shown; [context] and [origin] aren't read.
     */
    fun openDetails(contentId: String, title: String?, eventId: String?, context: ElementsContext?, origin: NotificationOrigin?) {
        openExtendedInfo(ExtendedInfoContract.createBundle(contentId, eventId, title, null))
    }

    /**
     * Opens the details screen that [args] (ExtendedInfoContract.createBundle) describe, over the
     * screen shown.
     */
    fun openExtendedInfo(args: Bundle) {
        show(ScreenFactory.createScreen(args), ScreenFactory.EXTENDED_INFO_TAG)
    }

    /**
     * The recordings screen on the recordings linked under [linkedRecordingParent], over the
     * screen shown.
     */
    fun openLinkedRecordings(linkedRecordingParent: LinkedRecordingParent) {
        show(RecordingsFragment.newInstance(linkedRecordingParent), RECORDINGS_TAG)
    }

    /**
     * Shows [screen], made by ScreenFactory, over the screen shown (back returns to it).
     */
    fun showScreen(screen: Fragment) {
        show(screen, SCREEN_TAG)
    }

    fun pushScreen(screen: Fragment) = showScreen(screen)

    /**
     * Goes back as the system back key does: the screen before, or out of the app from a root one.
     */
    fun goBack() {
        onMainThread {
            val activity = activityRef.get()
            if (activity == null || activity.isFinishing) return@onMainThread
            activity.onBackPressedDispatcher.onBackPressed()
        }
    }

    /**
     * Live TV, on [event] when one was chosen (its channel plays).
     */
    fun openLiveTv(event: Event?) {
        show(ScreenFactory.createLiveTvScreen(event), ScreenFactory.LIVE_TV_TAG)
    }

    /**
     * Goes back after a screen has taken itself off: [popNavigationEvent] drops its entry from the
     * navigation stack, [toRoot] returns to the home screen, else [goBackScreen] goes back a screen.
     */
    fun navigateBack(goBackScreen: Boolean, popNavigationEvent: Boolean, toRoot: Boolean) {
        if (popNavigationEvent) NavigationStack.getInstance().pop()
        if (toRoot) showHome() else if (goBackScreen) goBack()
    }

    /**
     * The settings screen, in the frame whose toolbar shows its title and goes back.
     */
    fun showSettings(fromRight: Boolean, subSection: String?) {
        // the settings screen opens the section of [subSection] itself (its "sectionKey")
        val settings = ScreenFactory.createSettingsScreen()
        subSection?.let { settings.arguments = Bundle().apply { putString("sectionKey", it) } }
        show(SecondaryFrameScreenFragment().apply {
            title = activityRef.get()?.getString(R.string.title_section_settings)
            content = settings
        }, ScreenFactory.SETTINGS_TAG)
    }

    /**
     * The profiles onboarding, over the current screen (without [addToBackStack], a root screen
     * in its place), given [args]; the name and avatar that [args] lack are the active profile's,
     * else the household's default one's.
     */
    fun openOnBoarding(args: Bundle, addToBackStack: Boolean = true) {
        val profiles = AndroidIrisInterface.profileService as? ProfileRepository
        val profile = profiles?.getActiveProfile() ?: profiles?.getProfileList()?.profiles?.firstOrNull { it.isDefault }
        if (!args.containsKey(OnBoardingDoneFragmentHandheld.PROFILE_NAME)) {
            args.putString(OnBoardingDoneFragmentHandheld.PROFILE_NAME, profile?.name)
        }
        if (!args.containsKey(OnBoardingDoneFragmentHandheld.PROFILE_AVATAR_URL)) {
            args.putSerializable(OnBoardingDoneFragmentHandheld.PROFILE_AVATAR_URL,
                profile?.avatar?.imageLocator ?: URLImageLocator(null))
        }
        val onBoarding = OnBoardingDoneFragmentHandheld().apply { arguments = args }
        if (addToBackStack) show(onBoarding, ONBOARDING_TAG) else showRoot(onBoarding, ONBOARDING_TAG)
    }

    /**
     * Marks [section] as the one shown ([isRentalView]: the rentals list inside settings). The
     * navigation stack keeps the state; here it is logged and kept for NavigationHelper.
     */
    fun selectSection(section: String, isRentalView: Boolean, origin: NotificationOrigin?) {
        Logger.info(TAG, "Section $section selected (rentals view $isRentalView)")
        NavigationHelper.setCurrentSection(section)
    }

    /**
     * Records a user action ([category], [action], [label]) in the app's log.
     */
    fun trackEvent(category: String, action: String, label: String) {
        Logger.info(TAG, "Event $category/$action/$label")
    }

    /**
     * The search screen ([isNdvr]: recordings in place of broadcast events), over the current one.
     */
    fun showSearch(isAdult: Boolean, isNdvr: Boolean, fromRight: Boolean) {
        show(PowerSearchFragment.newInstance(isAdult, isNdvr), SEARCH_TAG)
    }

    /**
     * The remote control of the user's set-top box (the box that the status manager finds; a
     * [deviceId] is only logged), over the current screen; with [channelId] the box is tuned to
     * that channel first.
     */
    fun showRemoteControl(deviceId: String?, channelId: String?, fromRight: Boolean) {
        Logger.info(TAG, "Remote control (${deviceId ?: "default device"})")
        channelId?.let { RemoteControlStatusManager.getInstance().setChannel(it) }
        val parent = RemoteScreenPresenter()
        val remote = RemoteFragment(parent)
        parent.view = remote
        show(remote, REMOTE_CONTROL_TAG)
    }

    /**
     * The voice search: the device's speech recognition listens, and what it heard is searched
     * for in the search screen.
     */
    fun showVoiceSearch() {
        try {
            speechRecognition.launch(Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM))
        } catch (e: ActivityNotFoundException) {
            Logger.warning(TAG, "No app recognises speech")
        }
    }

    private fun showRoot(fragment: Fragment, tag: String) {
        onMainThread {
            val activity = activityRef.get()
            if (activity == null || activity.isFinishing) return@onMainThread
            val manager = activity.supportFragmentManager
            if (manager.isStateSaved) return@onMainThread
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            manager.beginTransaction()
                .replace(containerId, fragment, tag)
                .commit()
        }
    }

    private fun show(fragment: Fragment, tag: String) {
        onMainThread {
            val activity = activityRef.get()
            if (activity == null || activity.isFinishing) return@onMainThread
            val manager = activity.supportFragmentManager
            if (manager.isStateSaved) return@onMainThread
            manager.beginTransaction()
                .replace(containerId, fragment, tag)
                .addToBackStack(tag)
                .commit()
        }
    }

    private fun onMainThread(action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) action() else mainHandler.post(action)
    }

    companion object {
        private const val TAG = "ApplicationNavigationManager"
        private const val ONBOARDING_TAG = "onBoarding"
        private const val PLAYER_TAG = "player"
        private const val SEARCH_TAG = "search"
        private const val REMOTE_CONTROL_TAG = "remote_control"
        private const val RENTALS_TAG = "rentals"
        private const val MYDOWNLOADS_TAG = "mydownloads"
        private const val RECORDINGS_TAG = "recordings"
        private const val SCREEN_TAG = "screen"
        private const val UPGRADES_TAG = "upgrades"
        private const val OPERATOR_PACKAGE_TAG = "operatorPackage"
    }
}
