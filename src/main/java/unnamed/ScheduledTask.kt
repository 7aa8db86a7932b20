package unnamed

import java.util.concurrent.Callable

import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface

/**
 * Logs the device in while nobody is logged in, as device register mode does: the hardware id is
 * the user name and no password is needed. AndroidIrisInterface.scheduleTask runs it and plans its
 * next run.
 */
class ScheduledTask : Callable<Unit> {

    override fun call() {
        val userService = AndroidIrisInterface.userService ?: return
        if (!userService.isLoggedIn()) {
            userService.login(AndroidIrisInterface.hardwareId.orEmpty(), "", false)
        }
    }
}
