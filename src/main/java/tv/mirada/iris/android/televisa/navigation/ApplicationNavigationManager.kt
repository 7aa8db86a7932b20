package tv.mirada.iris.android.televisa.navigation

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import java.lang.ref.WeakReference

import tv.iris.logger.Logger

/**
 * Shows the app's screens in [containerId] of the activity. A root screen (log-in, home) replaces
 * whatever was shown and clears the back stack, so going back from it leaves the app. Calls may
 * come from any thread; the screens change on the main thread. The activity is held weakly: once
 * it is gone, nothing happens.
 */
class ApplicationNavigationManager(activity: FragmentActivity, @IdRes private val containerId: Int) {

    private val activityRef = WeakReference(activity)
    private val mainHandler = Handler(Looper.getMainLooper())

    fun showLogin() {
        showRoot(ScreenFactory.createLoginScreen(), ScreenFactory.LOGIN_TAG)
    }

    fun showHome() {
        showRoot(ScreenFactory.createHomeScreen(), ScreenFactory.HOME_TAG)
    }

    fun openWebPage(url: String) {
        val activity = activityRef.get() ?: return
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            Logger.warning(TAG, "No app shows the web page $url")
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

    private fun onMainThread(action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) action() else mainHandler.post(action)
    }

    companion object {
        private const val TAG = "ApplicationNavigationManager"
    }
}
