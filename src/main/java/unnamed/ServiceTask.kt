package unnamed

import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface

/**
 * Background work of AndroidIrisInterface, chosen by [index]:
 * 1, no user was restored in device register mode: starts the repeated device login
 * ([ScheduledTask]).
 */
class ServiceTask(private val index: Int) : Runnable {

    override fun run() {
        when (index) {
            1 -> AndroidIrisInterface.scheduleTask(ScheduledTask())
            else -> throw IllegalArgumentException("Unknown task $index")
        }
    }
}
