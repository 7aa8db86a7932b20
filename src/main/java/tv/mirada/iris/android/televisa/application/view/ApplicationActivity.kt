package tv.mirada.iris.android.televisa.application.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.KeyEvent
import android.widget.ExpandableListView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.mediarouter.app.MediaRouteButton

import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.media.RemoteMediaClient

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

import tv.iris.logger.Logger

import tv.mirada.iris.android.androidcomponents.utility.SelectActionView
import tv.mirada.iris.android.androidcomponents.utility.showErrorPopup
import tv.mirada.iris.android.androidinterface.model.ElementsMenuComponent
import tv.mirada.iris.android.androidinterface.model.ElementsSection
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.CompatibilityService
import tv.mirada.iris.android.androidinterface.service.ServiceListener
import tv.mirada.iris.android.androidinterface.service.ServiceNotification
import tv.mirada.iris.android.cast.CastReceiverProxy
import tv.mirada.iris.android.cast.CastReceiverProxyProvider
import tv.mirada.iris.android.cast.ExpandedControlLauncher
import tv.mirada.iris.android.cast.ExpandedControlsActivity
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.navigation.ApplicationNavigationManager
import tv.mirada.iris.android.televisa.utility.InspireKeyEvent
import tv.mirada.iris.assembler.ApplicationAssembler
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.assembler.ElementsAssemblerImpl
import tv.mirada.iris.assembler.UseCaseAssembler
import tv.mirada.iris.domain.user.UserChangeUseCase
import tv.mirada.iris.presenters.MenuContract
import tv.mirada.iris.presenters.MenuPresenter
import tv.mirada.iris.presenters.SelectActionContract
import tv.mirada.iris.presenters.model.MenuItemModel
import tv.mirada.iris.screens.elements.NetflixWireframe
import tv.mirada.iris.screens.elements.PageWireframe
import tv.mirada.iris.screens.elements.menu.SidebarMenuAdapter
import unnamed.MessagingConfigTask

/**
 * The app's one activity: the screen container (each screen brings its toolbar) and a side drawer. It starts on the
 * log-in screen (which leads on to home when a user is logged in) and goes back to it when the
 * user logs out.
 */
class ApplicationActivity : AppCompatActivity(), DrawerInterface, MenuHandler, ServiceListener,
    CastReceiverProxyProvider, ExpandedControlLauncher, UserChangeUseCase.UserChangeUseCaseDelegate {

    /** Tells the activity of the user's log-out and of an account blocked or removed meanwhile. */
    private val userChangeUseCase = UserChangeUseCase(this)

    private lateinit var drawerLayout: DrawerLayout

    /** True while the profile selection is shown. */
    var isSelectProfile = false

    /**
     * The link to the Cast framework; null when the framework can't start (no Play services, or
     * its options provider can't give options).
     */
    private var castProxy: CastReceiverProxy? = null

    /** Told when the user leaves the app (home key), so a playing player can go picture-in-picture. */
    var userLeaveHintListener: OnUserLeaveHintListener? = null

    /** The section last opened from the side drawer, marked in its list until the root screen shows again. */
    private var sidebarSection: ElementsSection? = null

    /** The side drawer's list: the entries of the home's sidebar menu. */
    private val sidebarAdapter = SidebarMenuAdapter { it.ordinal == sidebarSection?.ordinal }

    /** Loads the sidebar menu and opens its entries; made each time the drawer opens. */
    private var sidebarPresenter: MenuPresenter? = null
    private var sidebarScope: CoroutineScope? = null

    /** The drawer's side of the menu presenter: it shows the entries (a group expands in the list itself). */
    private val sidebarView = object : MenuContract.View,
        SelectActionContract.View by SelectActionView(this@ApplicationActivity, null) {
        override fun showMenuItems(items: List<MenuItemModel>) {
            sidebarAdapter.items = items
        }

        override fun showMenuItem(item: MenuItemModel) {
        }
    }

    /** Whether a player plays full screen, as the last playback-state broadcast said. */
    var isPlaybackActive = false
        private set

    /**
     * The screen the player runs in, called when the user leaves the app.
     */
    interface OnUserLeaveHintListener {
        fun enterPictureInPicture()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_application)
        drawerLayout = findViewById(R.id.drawer_layout)
        menuHandler = this
        setUpSidebar()

        Assemblers.navigationManager = ApplicationNavigationManager(this, R.id.application_screen_container)
        AndroidIrisInterface.userService?.addListener(userChangeUseCase)
        // The platform's compatibility check of this app version; a refused one shows its message.
        AndroidIrisInterface.compatibilityService?.let {
            it.addListener(this)
            it.isCompatible()
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(selectProfileReceiver, IntentFilter(SELECT_PROFILE_ACTION))
        LocalBroadcastManager.getInstance(this).registerReceiver(navigationReceiver, IntentFilter().apply {
            addAction(BACK_ACTION)
            addAction(RETURN_ACTION)
            addAction(PLAYBACK_STATE_ACTION)
            addAction(OPERATOR_PACKAGE_ACTION)
            addAction(EXTENDED_INFO_ACTION)
        })
        castProxy = createCastReceiverProxy()
        // Back closes the side drawer when it is open; else it goes first to the screen shown, when it takes
        // the key (InspireKeyEvent).
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (drawerLayout.isDrawerVisible(GravityCompat.START)) {
                    drawerLayout.closeDrawers()
                    return
                }
                val screen = supportFragmentManager.findFragmentById(R.id.application_screen_container)
                if ((screen as? InspireKeyEvent)?.handleBackKey(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)) == true) return
                isEnabled = false
                onBackPressedDispatcher.onBackPressed()
                isEnabled = true
            }
        })

        // After a re-creation the fragment manager brings back the screen that was shown.
        if (savedInstanceState == null) {
            Assemblers.navigationManager.showLogin()
        }
    }

    /**
     * The profile selection that a wireframe asks for (WelcomeProfileWireframeHandheld).
     */
    private val selectProfileReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Assemblers.navigationManager.showSelectProfile(intent.getStringExtra("NOTIFICATION_ID"),
                intent.getBooleanExtra("ADD_TO_BACKSTACK", false))
        }
    }

    /**
     * Back, return-to-root, playback-state and details requests that screens broadcast
     * (createBackIntent, createReturnIntent, createPlaybackStateIntent, ExtendedInfoContract.createIntent).
     */
    private val navigationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BACK_ACTION -> Assemblers.navigationManager.goBack()
                RETURN_ACTION -> {
                    if (!supportFragmentManager.isStateSaved) {
                        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    }
                }
                PLAYBACK_STATE_ACTION -> isPlaybackActive = intent.getBooleanExtra(EXTRA_PLAYBACK_ACTIVE, false)
                OPERATOR_PACKAGE_ACTION -> Assemblers.navigationManager.openOperatorPackage(intent.extras)
                EXTENDED_INFO_ACTION -> Assemblers.navigationManager.openExtendedInfo(intent.extras ?: Bundle())
            }
        }
    }

    /**
     * The Cast framework's context needs Play services and the app's options provider; without
     * them there is no casting and the proxy stays null.
     */
    private fun createCastReceiverProxy(): CastReceiverProxy? {
        return try {
            CastReceiverProxy(CastContext.getSharedInstance(this), null).also { it.start() }
        } catch (e: Throwable) {
            Logger.warning(TAG, "No casting: ${e.message}")
            null
        }
    }

    /**
     * The drawer lists the home's sidebar menu: an entry without sub-entries (or a sub-entry) opens
     * its section and closes the drawer; a group expands. A drag that opens the drawer loads it too.
     */
    private fun setUpSidebar() {
        val list = findViewById<ExpandableListView>(R.id.sidebar_menu_list)
        list.setAdapter(sidebarAdapter)
        list.setOnGroupClickListener { _, _, group, _ ->
            sidebarAdapter.getGroup(group).let { it.items.isEmpty() && selectSidebarItem(it) }
        }
        list.setOnChildClickListener { _, _, group, child, _ -> selectSidebarItem(sidebarAdapter.getChild(group, child)) }
        drawerLayout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerStateChanged(newState: Int) {
                if (newState == DrawerLayout.STATE_DRAGGING && !drawerLayout.isDrawerOpen(GravityCompat.START)) loadSidebar()
            }
        })
        supportFragmentManager.addOnBackStackChangedListener {
            if (supportFragmentManager.backStackEntryCount == 0) sidebarSection = null
        }
    }

    private fun selectSidebarItem(item: MenuItemModel): Boolean {
        sidebarSection = item.section
        sidebarAdapter.notifyDataSetChanged()
        sidebarPresenter?.selectItem(item, false)
        closeMenu()
        return true
    }

    /** Loads the entries of the home's menu, when it is a sidebar menu, into the drawer. */
    private fun loadSidebar() {
        val menu = UseCaseAssembler.getElementsMenuUseCase().getMenuComponent()
        val link = menu?.link?.takeIf { menu.type == ElementsMenuComponent.Type.SIDEBAR } ?: return
        sidebarPresenter?.release()
        sidebarScope?.cancel()
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main).also { sidebarScope = it }
        sidebarPresenter = MenuPresenter(
            sidebarView,
            null,
            PageWireframe(),
            UseCaseAssembler.getElementsComponentUseCase(),
            UseCaseAssembler.getFilterMenuSectionsUseCase(),
            AndroidIrisInterface.parentalControl,
            ElementsAssemblerImpl.createNetflixPresenter(sidebarView, NetflixWireframe()),
            ElementsAssemblerImpl.createRefreshScheduler(scope),
            true
        ).also { it.start(link) }
    }

    override fun getCastReceiverProxy(): CastReceiverProxy? = castProxy

    /**
     * The cast media has loaded: the load [callback] is done with, and the expanded cast controls
     * take over.
     */
    override fun showExpandedControl(callback: RemoteMediaClient.Callback) {
        castProxy?.removeRemoteMediaListener(callback)
        startActivity(Intent(this, ExpandedControlsActivity::class.java))
    }

    /**
     * Makes [button] pick a cast route; it needs the Cast framework, so nothing happens without it.
     */
    fun setUpMediaRouteButton(button: MediaRouteButton?) {
        if (castProxy == null || button == null) return
        try {
            CastButtonFactory.setUpMediaRouteButton(applicationContext, button)
        } catch (e: Throwable) {
            Logger.warning(TAG, "No media route button: ${e.message}")
        }
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        userLeaveHintListener?.enterPictureInPicture()
    }

    override fun onDestroy() {
        try {
            castProxy?.stop()
        } catch (e: Throwable) {
            Logger.warning(TAG, "Casting did not stop: ${e.message}")
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(navigationReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(selectProfileReceiver)
        AndroidIrisInterface.userService?.removeListener(userChangeUseCase)
        AndroidIrisInterface.compatibilityService?.removeListener(this)
        sidebarPresenter?.release()
        sidebarScope?.cancel()
        super.onDestroy()
    }

    override fun onNotification(notification: ServiceNotification) {
        val service = notification.service
        if (service is CompatibilityService) {
            if (notification.type == MessagingConfigTask.COMPATIBILITY_CHECKED) {
                runOnUiThread { if (!service.isCompatible()) showCompatibilityMessage() }
            }
        }
    }

    /** The user logged out, or was logged out: the log-in screen. */
    override fun onUserChanged() {
        Assemblers.navigationManager.showLogin()
    }

    /** Why the user was logged out (the account blocked or removed), with its code. */
    override fun onError(messageId: Int, codeId: Int) {
        showErrorPopup(supportFragmentManager, messageId, codeId, null)
    }

    /** The dialog that asks for an update of an app version the platform no longer takes. */
    private var compatibilityDialog: AlertDialog? = null

    private fun showCompatibilityMessage() {
        if (isFinishing || compatibilityDialog?.isShowing == true) return
        compatibilityDialog = AlertDialog.Builder(this)
            .setTitle(R.string.compatibility_title)
            .setMessage(R.string.compatibility_message)
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    override fun lockDrawer() {
        drawerLayout.closeDrawers()
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    override fun unlockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    override fun hideDrawer() {
        drawerLayout.closeDrawers()
    }

    override fun setMenuEnabled(enabled: Boolean) {
        if (enabled) unlockDrawer() else lockDrawer()
    }

    override fun openMenu() {
        loadSidebar()
        drawerLayout.openDrawer(GravityCompat.START)
    }

    override fun closeMenu() {
        drawerLayout.closeDrawers()
    }

    companion object {
        private const val TAG = "ApplicationActivity"
        private const val SELECT_PROFILE_ACTION = "SELECT_PROFILE_TAG"
        private const val BACK_ACTION = "BACK_TAG"
        private const val RETURN_ACTION = "RETURN_TAG"
        private const val PLAYBACK_STATE_ACTION = "PLAYBACK_STATE_TAG"
        /** OperatorPackageFragment.createIntent: an operator package to show. */
        private const val OPERATOR_PACKAGE_ACTION = "OPERATOR_SCREEN_TAG"
        /** ExtendedInfoContract.createIntent: a content's details to show. */
        private const val EXTENDED_INFO_ACTION = "EXTENDED_INFO_SCREEN_TAG"
        private const val EXTRA_ANIMATED = "ANIMATED"
        private const val EXTRA_PLAYBACK_ACTIVE = "PLAYBACK_ACTIVE"

        /** Main-thread handler and background executor for work started outside a screen. */
        @JvmField
        val appExecutors = AppExecutors()

        /** Asks the activity to go back one screen ([animated]: with the screen transition). */
        @JvmStatic
        fun createBackIntent(animated: Boolean): Intent =
            Intent(BACK_ACTION).putExtra(EXTRA_ANIMATED, animated)

        /** Asks the activity to return to its root screen ([animated]: with the screen transition). */
        @JvmStatic
        fun createReturnIntent(animated: Boolean): Intent =
            Intent(RETURN_ACTION).putExtra(EXTRA_ANIMATED, animated)

        /** Tells the activity whether a player plays full screen ([active]). */
        @JvmStatic
        fun createPlaybackStateIntent(active: Boolean): Intent =
            Intent(PLAYBACK_STATE_ACTION).putExtra(EXTRA_PLAYBACK_ACTIVE, active)

        /**
         * The side menu of the activity shown last (the toolbar enables, opens and closes it).
         */
        @JvmStatic
        lateinit var menuHandler: MenuHandler

        @JvmStatic
        val applicationAssembler = ApplicationAssembler()

        /**
         * The debug switches set from settings.
         */
        @JvmStatic
        val debugOptions = DebugOptions()
    }
}
