/*
 * Fetches bootstrap data through the API client, running its init once, and wraps each outcome in
 * a BootstrapResult that holds either data or an error. Complete data is saved to the optional
 * storage before it is returned.
 */
package tv.mirada.iris.android.bootstrap.service

import tv.mirada.iris.android.bootstrap.comms.BootstrapResult
import tv.mirada.iris.android.bootstrap.comms.bootstrap.BootstrapApiClient
import tv.mirada.iris.android.bootstrap.comms.bootstrap.BootstrapDataSource
import tv.mirada.iris.android.bootstrap.comms.bootstrap.BootstrapError
import tv.mirada.iris.android.bootstrap.model.BootstrapData

class BaseBootstrapService(apiClient: BootstrapApiClient, storageImpl: BootstrapStorageSecureSettingImpl?) {

    private val dataSource: BootstrapDataSource = apiClient
    /**
     * Set only after init() returns normally, so an init that throws is tried again on the next
     * loadBootstrap call.
     */
    private var initialized: Boolean = false
    private val storage: BootstrapStorage? = storageImpl

    fun loadBootstrap(): BootstrapResult<BootstrapData> {
        return try {
            // Software init phase
            if (!initialized) {
                dataSource.init()
                initialized = true
            }
            // Getting info phase
            dataSource.get()?.also { bootstrapResult ->
                bootstrapResult.bootstrapData?.also { bootstrapData ->
                    return if (bootstrapData.isComplete()) {
                        storage?.save(bootstrapData)
                        BootstrapResult(null, bootstrapData)
                    } else BootstrapResult(BootstrapError.INVALID_RESPONSE_ERROR, null)
                }
            }
            BootstrapResult(BootstrapError.NOT_DATA, null)
        } catch (t: Throwable) {
            // Any Throwable from init, get or save ends here, so a failing storage write turns
            // even valid data into GENERIC_ERROR.
            BootstrapResult(BootstrapError.GENERIC_ERROR, null)
        }
    }
}
