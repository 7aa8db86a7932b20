package tv.mirada.iris.android.application

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.atomic.AtomicInteger
import tv.mirada.iris.android.androidinterface.service.MetrixService

/**
 * The app's own settings and switches, held by Assemblers.application. The screens that read them
 * add their members as they join the build.
 */
class ApplicationImpl : Application.ActivityLifecycleCallbacks {

    private val startedActivities = AtomicInteger()

    /**
     * True while one of the app's activities is started (the application registers this object for
     * its activities' callbacks at its start).
     */
    val isInForeground: Boolean
        get() = startedActivities.get() > 0

    /** True once the metrics service is set up. */
    val isMetrixEnabled: Boolean
        get() = MetrixService.instance != null

    /**
     * Follows the activities of [application] from its start on (a new application starts with none
     * started).
     */
    fun register(application: Application) {
        startedActivities.set(0)
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityStarted(activity: Activity) {
        startedActivities.incrementAndGet()
    }

    override fun onActivityStopped(activity: Activity) {
        startedActivities.updateAndGet { if (it > 0) it - 1 else 0 }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
