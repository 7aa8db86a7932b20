/*
 * Reports compatibility from a cached flag and hands refresh work to the background executor as
 * MessagingConfigTask runs. Construction initialises the data source and builds the storage key
 * from the device type code and the app name. A module update under that key marks a refresh
 * pending and queues a task that carries the module. lastKnownAppVersion is lateinit, so it must
 * be assigned before isCompatible or onModulesUpdated reads it.
 */
package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.model.Module

import unnamed.MessagingConfigTask

class CompatibilityService(internal val dataSource: CompatibilityRepository.CompatibilityDataSource,
                           deviceType: CompatibilityRepository.CompatibilityDeviceType,
                           private val executor: BackgroundTasksService,
                           appName: String
): Service("CompatibilityService"), CompatibilityRepository, RetrofitService,
    VersionInfoDataSourceObserver {

    internal var available = true
    internal var refreshPending = true

    override fun onDataChanged(key: String?, value: String?) {
    }

    private var updater: DataSourceUpdater<*>? = null

    private val storageKey: String

    lateinit var lastKnownAppVersion: String

    override fun getSubscribedKeys(): Set<String> = setOf(storageKey)

    override fun setUpdater(updater: VersionInfoService) {
        this.updater = updater
    }

    init {
        dataSource.init()
        storageKey = "compatibility_" + deviceType.code + "_" + appName
    }

    override fun isCompatible(): Boolean {
        // Each call made while a refresh is pending queues another task with no module, and
        // returns whatever available holds once execute returns.
        if (refreshPending) {
            executor.execute(MessagingConfigTask(this, lastKnownAppVersion, null))
        }

        return available
    }

    override fun onModulesUpdated(updatedModules: Map<String, Module>) {
        val module = updatedModules[storageKey]

        if (null != module) {
            refreshPending = true

            executor.execute(MessagingConfigTask(this, lastKnownAppVersion, module))
        }
    }

    override fun setBaseUrl(baseUrl: String) {
        dataSource.setBaseUrl(baseUrl)
    }
}
