package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.comms.Result

/**
 * Supplies the external apps known to the platform with their parental ratings.
 */
interface ExternalAppsProvider {

    /**
     * The list of ExternalApp as the data of the result, or the ExternalAppsError that kept it
     * from being had.
     */
    suspend fun getExternalAppsList(): Result<*, *>
}
