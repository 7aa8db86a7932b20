package tv.mirada.iris.android.televisa.application.view

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout

import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.ServiceListener
import tv.mirada.iris.android.androidinterface.service.ServiceNotification
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.navigation.ApplicationNavigationManager
import tv.mirada.iris.assembler.ApplicationAssembler
import tv.mirada.iris.assembler.Assemblers

/**
 * The app's one activity: a toolbar, the screen container and a side drawer. It starts on the
 * log-in screen (which leads on to home when a user is logged in) and goes back to it when the
 * user logs out.
 */
class ApplicationActivity : AppCompatActivity(), DrawerInterface, ServiceListener {

    private lateinit var drawerLayout: DrawerLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_application)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        drawerLayout = findViewById(R.id.drawer_layout)

        Assemblers.navigationManager = ApplicationNavigationManager(this, R.id.fragment_container)
        AndroidIrisInterface.userService?.addListener(this)

        // After a re-creation the fragment manager brings back the screen that was shown.
        if (savedInstanceState == null) {
            Assemblers.navigationManager.showLogin()
        }
    }

    override fun onDestroy() {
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

    companion object {
        private const val USER_LOGGED_OUT = 400

        @JvmStatic
        val applicationAssembler = ApplicationAssembler()
    }
}
