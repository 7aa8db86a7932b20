package tv.mirada.iris.android.televisa.application.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.ServiceListener
import tv.mirada.iris.android.androidinterface.service.ServiceNotification
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.navigation.ApplicationNavigationManager
import tv.mirada.iris.assembler.ApplicationAssembler
import tv.mirada.iris.assembler.Assemblers

/**
 * The app's one activity: the screen container (each screen brings its toolbar) and a side drawer. It starts on the
 * log-in screen (which leads on to home when a user is logged in) and goes back to it when the
 * user logs out.
 */
class ApplicationActivity : AppCompatActivity(), DrawerInterface, MenuHandler, ServiceListener {

    private lateinit var drawerLayout: DrawerLayout

    /** True while the profile selection is shown. */
    var isSelectProfile = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_application)
        drawerLayout = findViewById(R.id.drawer_layout)
        menuHandler = this

        Assemblers.navigationManager = ApplicationNavigationManager(this, R.id.fragment_container)
        AndroidIrisInterface.userService?.addListener(this)
        LocalBroadcastManager.getInstance(this).registerReceiver(selectProfileReceiver, IntentFilter(SELECT_PROFILE_ACTION))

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

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(selectProfileReceiver)
        AndroidIrisInterface.userService?.removeListener(this)
        super.onDestroy()
    }

    /**
     * The user service posts 400 when the user has logged out.
     */
    override fun onNotification(notification: ServiceNotification) {
        if (notification.type == USER_LOGGED_OUT) {
            Assemblers.navigationManager.showLogin()
        }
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
        drawerLayout.openDrawer(GravityCompat.START)
    }

    override fun closeMenu() {
        drawerLayout.closeDrawers()
    }

    companion object {
        private const val USER_LOGGED_OUT = 400
        private const val SELECT_PROFILE_ACTION = "SELECT_PROFILE_TAG"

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
