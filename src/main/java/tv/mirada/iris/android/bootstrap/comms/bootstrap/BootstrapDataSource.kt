package tv.mirada.iris.android.bootstrap.comms.bootstrap

import tv.mirada.iris.android.bootstrap.comms.BootstrapResult
import tv.mirada.iris.android.bootstrap.model.BootstrapData

/**
 * Where bootstrap data is read from. init() runs once before the first get().
 */
interface BootstrapDataSource {
    fun init()

    /**
     * Null or a result without data when nothing could be read.
     */
    fun get(): BootstrapResult<BootstrapData>?
}
