/*
 * Holds the bootstrap configuration, taken from a cached copy when available and otherwise fetched
 * remotely. `loadFromCache` either applies the cached config or queues a `BootstrapRunnable` on
 * the executor. `refreshBootstrap` fetches the remote config and passes the result to
 * `handleBootstrapResult`. On success that method stores the config and posts notification code 1.
 * On failure it schedules a randomized retry, keeping at most one pending in `retryFuture`.
 */
package tv.mirada.iris.android.androidinterface.service

import java.util.Random
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

import tv.iris.logger.Logger
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.bootstrap.BootstrapDatasourceImpl
import tv.mirada.iris.android.androidinterface.model.BootstrapConfig

import unnamed.BootstrapRunnable

class BootstrapService(
    executor: ScheduledThreadPoolExecutor,
    dataSource: BootstrapDatasourceImpl
) : Service("BootstrapService", 0) {

    interface DataSource {
        fun readCachedBootstrap(): BootstrapConfig?
        fun fetchRemoteBootstrap(): Result<*, *>
        fun fetchBootstrapFallback(): Result<*, *>
        fun remove(): Unit
    }

    var bootstrapConfig: BootstrapConfig? = null
    private val executor: ScheduledExecutorService = executor
    private val dataSource: DataSource = dataSource
    /**
     * With this false, a cached config is used even when it has no device type.
     */
    private val deviceTypeRequired: Boolean = false
    private val minRetrySeconds: Int = 20
    private val maxRetrySeconds: Int = 120
    /**
     * Each new attempt cancels the previous retry with `cancel(false)`, so a retry that is already
     * running is not interrupted.
     */
    private var retryFuture: ScheduledFuture<*>? = null
    /**
     * True until a config is applied, so listeners are notified once even when the first fetch
     * fails.
     */
    private var bootstrapPending = true

    fun clearBootstrap() {
        dataSource.remove()
    }

    /**
     * The lock serialises refreshes, but `handleBootstrapResult` is public and takes no lock of
     * its own.
     */
    @Synchronized
    fun refreshBootstrap() {
        retryFuture?.cancel(false)
        Logger.debug(name, "Retrieving bootstrap data... ")
        val result = dataSource.fetchRemoteBootstrap()
        handleBootstrapResult(result)
    }

    fun handleBootstrapResult(result: Result<*, *>): Boolean {
        val bootstrapResult = result.data as BootstrapConfig?
        if (result.isSuccessful() && bootstrapResult != null) {
            Logger.debug(name, "Handling successful bootstrap result...")
            Logger.info(name, "updateBootstrapConfig --> $bootstrapResult")
            this.bootstrapConfig = bootstrapResult
            this.bootstrapPending = false
            postNotification(ServiceNotification(this, 1))
            return true
        }
        // Both assignments in this class also clear `bootstrapPending`, so this branch needs a
        // config set through the public property while the flag is still set. It then notifies
        // once and keeps that config.
        if ((this.bootstrapConfig != null) && this.bootstrapPending) {
            this.bootstrapPending = false
            postNotification(ServiceNotification(this, 1))
        }
        this.retryFuture?.cancel(false)
        val random = Random()
        val minVal: Int
        val maxVal: Int
        // Falls back to 20 to 120 seconds when the configured bounds are below 1 or not strictly
        // increasing.
        if ((1 <= this.minRetrySeconds) && (this.minRetrySeconds < this.maxRetrySeconds)) {
            minVal = this.minRetrySeconds
            maxVal = this.maxRetrySeconds
        } else {
            minVal = 20
            maxVal = 120
        }
        // `nextInt(120 - 20 + 1)` yields 0 to 100, and adding 20 gives a delay of 20 to 120
        // seconds inclusive.
        val retryDelay: Int = random.nextInt(maxVal - minVal + 1) + minVal
        Logger.warning(name, "schedule bootstrap request retry in $retryDelay seconds.")
        this.retryFuture = executor.schedule(BootstrapRunnable(this, 2), retryDelay.toLong(), TimeUnit.SECONDS)
        return false
    }

    override fun loadFromCache() {
        val cachedBootstrap = this.dataSource.readCachedBootstrap()
        // With no cache, nothing is notified here. The queued runnable carries the follow-up work.
        if (cachedBootstrap == null) {
            Logger.warning(name, "There is no Bootstrap in cache.")
            this.executor.execute(BootstrapRunnable(this, 0))
            return
        }
        if (this.deviceTypeRequired && (cachedBootstrap.deviceType == null)) {
            Logger.debug(name, "Device type missing in Bootstrap.")
            this.executor.execute(BootstrapRunnable(this, 1))
            return
        }
        Logger.debug(name, "Bootstrap read from cache: $cachedBootstrap")
        Logger.info(name, "updateBootstrapConfig --> $cachedBootstrap")
        this.bootstrapConfig = cachedBootstrap
        this.bootstrapPending = false
        postNotification(ServiceNotification(this, 1))
    }
}
