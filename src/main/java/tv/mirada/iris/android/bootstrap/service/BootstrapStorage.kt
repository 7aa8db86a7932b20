package tv.mirada.iris.android.bootstrap.service

import tv.mirada.iris.android.bootstrap.model.BootstrapData

/**
 * Where a valid bootstrap is kept between runs.
 */
interface BootstrapStorage {
    fun save(bootstrapData: BootstrapData)

    /**
     * Null when nothing usable is stored.
     */
    fun get(): BootstrapData?

    fun remove()
}
