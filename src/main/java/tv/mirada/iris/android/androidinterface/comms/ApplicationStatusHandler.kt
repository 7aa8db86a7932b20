package tv.mirada.iris.android.androidinterface.comms

import tv.mirada.iris.android.androidinterface.service.ApplicationStatus

/**
 * Keeps the app's current status; the polling services pick their refresh rate by it.
 */
class ApplicationStatusHandler {

    @JvmField
    @Volatile
    var status: ApplicationStatus = ApplicationStatus.ACTIVE

    fun getStatus(): ApplicationStatus = status
}
