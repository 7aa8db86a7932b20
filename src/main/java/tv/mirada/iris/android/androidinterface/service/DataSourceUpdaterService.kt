/*
 * Keeps module versions in step with a remote source for registered observers. Observers register
 * name prefixes through updateSet, and a repeating background task fetches the observed modules.
 * Each observer is then told of the fetched modules under its prefixes. Subclasses supply the
 * fetch, the storage key and the notification. The caller threads and the task share state:
 * modules is a concurrent map, the observer links and refresh settings change under the instance
 * monitor, and updateScheduled is volatile. startUpdates must run before scheduleUpdate can
 * reschedule anything.
 */
package tv.mirada.iris.android.androidinterface.service

import android.os.Debug

import java.util.Collections
import java.util.TreeSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

import kotlin.math.max

import org.apache.commons.lang3.exception.ExceptionUtils

import tv.iris.logger.Logger
import tv.mirada.iris.android.androidinterface.comms.ApplicationStatusHandler
import tv.mirada.iris.android.androidinterface.comms.IrisInterfaceException
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.IrisDynamicConfigurationKey
import tv.mirada.iris.android.androidinterface.model.Module
import tv.mirada.iris.android.androidinterface.model.ModuleMap
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.service.serialization.ModuleMapSerializer
import tv.mirada.iris.android.androidinterface.util.struct.bidimultimap.AbstractBidiMultiMap
import tv.mirada.iris.android.androidinterface.util.struct.bidimultimap.HashBidiMultiMap
import tv.mirada.iris.android.utilities.Clock

import unnamed.PurchaseRefreshTask

/**
 * This updater manage the update tasks for many types of data sources.
 */
abstract class DataSourceUpdaterService<T> protected constructor(name: String,
                                                                 @JvmField protected val serializer: ModuleMapSerializer,
                                                                 @JvmField protected val backgroundTasks: BackgroundTasksService,
                                                                 private val configuration: DynamicConfigurationService,
                                                                 private val statusProvider: ApplicationStatusHandler,
                                                                 private val clock: Clock,
                                                                 private val autoRefresh: Boolean
                                                                 ) : Service(name), DataSourceUpdater<T>, UserSessionBasedService, RetrofitService {
    /**
     * Volatile because updateTask reads this on a background thread while onUserLoggedIn, clearData and
     * onUserSessionRemoved write it under the monitor.
     */
    @Volatile
    @JvmField
    protected var updateScheduled = false
    /**
     * The current refresh period in seconds. saveTask stamps it as the revision, and
     * applyRefreshRate compares against it so an unchanged rate is not rescheduled.
     */
    private var refreshTime: Int = 0

    /**
     * Protected members.
     */
    protected var moduleMap: ModuleMap = ModuleMap()

    /**
     * Private members.
     */
    private val observers = HashBidiMultiMap<String, Any?>()
    /**
     * Runs do nothing until onUserLoggedIn sets updateScheduled, unless autoRefresh is on.
     */
    private val updateTask = object : BackgroundTask() {
        public override fun run() {
            if (!updateScheduled && !autoRefresh) {
                return
            }

            this@DataSourceUpdaterService.checkUpdates()
        }
    }

    /**
     * Merges the live modules into moduleMap, stamps refreshTime as its revision and writes it
     * under dataKey. updateKey and updateModule schedule this task 200 ms ahead.
     */
    private val saveTask = object : BackgroundTask() {
        public override fun run() {
            moduleMap.revision = refreshTime
            moduleMap.modules.putAll(modules as Map<String, Module>)

            val saved = serializer.save(moduleMap, dataKey)

            Logger.info(name, "saveData: data saved? $saved")
        }
    }

    private val randomUtil = RandomUtil()
    @JvmField
    protected val modules = ConcurrentHashMap<String, Module?>()
    /**
     * Milliseconds at the last checkUpdates. It stays -1 until a run happens while the clock is
     * set, and until then remainingTime takes its first delay from RandomUtil.
     */
    private var lastUpdateTime: Long = -1
    /**
     * True until a fetch succeeds or init finds stored versions; onUserSessionRemoved sets it
     * back.
     */
    @JvmField
    protected var initialLoad = true

    protected abstract val dataKey: String

    protected abstract fun fetchModules(modulesToUpdate: ArrayList<Module?>): Result<*, *>

    protected abstract fun notifyObserver(observer: T, key: String?, version: String?)

    protected abstract fun notifyObservers(data: Map<String, Module?>?, storage: T)

    /**
     * [clearData] is a method that cleans all the updater information.
     */
    @Synchronized
    override fun clearData() {
        Logger.debug(name, "clearData!!! ")
        updateScheduled = false
        // Unlike onUserSessionRemoved, this also drops moduleMap and takes the period from
        // POOLING_RATE, so the next applyRefreshRate compares against that value.
        refreshTime = configuration.getConfigurationInt(IrisDynamicConfigurationKey.POOLING_RATE)
        modules.clear()
        moduleMap = ModuleMap()
        populateModules()
        serializer.delete(dataKey)
    }

    /**
     * [onUserSessionRemoved] is an override method to handle when the user session has been deleted.
     */
    @Synchronized
    override fun onUserSessionRemoved() {
        updateScheduled = false
        // Resets every observed name to a null version while keeping moduleMap and refreshTime.
        // Entries that no observer follows keep their values.
        populateModules()
        initialLoad = true
        serializer.delete(dataKey)
    }

    /**
     * [checkUpdates] is a method that checks if the data in this class needs to be updated.
     */
    private fun checkUpdates() {
        // Only a set clock stamps lastUpdateTime. An IrisInterfaceException is logged and dropped,
        // while any other exception propagates to the caller or the task.
        if (clock.isTimeSet()) {
            lastUpdateTime = clock.currentTimeMillis()
        }

        try {
            performUpdate()
        } catch (e: IrisInterfaceException) {
            e.printStackTrace()
            Logger.warning(name,
                    "checkUpdates: " + ExceptionUtils.getStackTrace(e))
        }
    }

    protected fun populateModules() {
        for (moduleName in observers.map.keys) {
            modules[moduleName] = Module(moduleName, null)
        }
    }

    /**
     * Private & protected helpers.
     */
    protected open fun onUpdateSuccess() {}

    protected open fun onUpdateFailed() {}

    @Synchronized
    private fun getObserversFor(key: String): Set<Any?>? {
        val observersSet = HashSet<Any?>(observers.map.size)

        // A registered name that is a strict prefix of key adds its observers: with observers
        // under "epg", key "epg_now" gets them. Observers registered under the exact key are
        // returned only when no prefix matched, and the result is null when neither case applies.
        for (entry in observers.map.entries) {
            val moduleName = entry.key
            val length = moduleName.length

            if (key.length > length && key.startsWith(moduleName)) {
                //Observers are defined for this version being updated
                observersSet.addAll(entry.value)
            }
        }

        if (observersSet.isEmpty()) {
            return observers.map[key]
        }

        return observersSet
    }

    /**
     * [performUpdate] is a method that fetches the versions of the observed modules, resets
     * the refreshTime and notifies the observers of the updated modules.
     */
    private fun performUpdate() {
        if (AndroidIrisInterface.debugEnabled) {
            val memoryInUse = Debug.getNativeHeapSize() - Debug.getNativeHeapFreeSize()
            val memoryInUseMessage = "Memory used -> $memoryInUse (${memoryInUse / 1000000} MB)"
            Logger.debug(name, memoryInUseMessage)

            val memoryInfo = Debug.MemoryInfo()
            Debug.getMemoryInfo(memoryInfo)
            val moreMemoryInfoMessage =
                    "More Memory Info -> dalvikPrivateDirty: " + memoryInfo.dalvikPrivateDirty +
                            " dalvikPss: " + memoryInfo.dalvikPss + " dalvikSharedDirty: " +
                            memoryInfo.dalvikSharedDirty + " nativePrivateDirty: " +
                            memoryInfo.nativePrivateDirty + " nativePss: " + memoryInfo.nativePss +
                            " nativeSharedDirty: " + memoryInfo.nativeSharedDirty +
                            " otherPrivateDirty: " + memoryInfo.otherPrivateDirty +
                            " otherPss: " + memoryInfo.otherPss + " otherSharedDirty: " +
                            memoryInfo.otherSharedDirty

            Logger.debug(name, moreMemoryInfoMessage)
        }

        val modulesToUpdate = ArrayList(modules.values)
        // Only the modules that have observers are requested
        val iterator = modulesToUpdate.iterator()
        while (iterator.hasNext()) {
            // The lookup takes the monitor for each module because updateSet and updateSortedSet
            // change the observer links under it.
            if (!synchronized(this) { observers.map.containsKey(iterator.next()!!.name) }) {
                iterator.remove()
            }
        }

        val result = fetchModules(modulesToUpdate)

        // On failure, the previous moduleMap, refresh period and initialLoad stay as they were.
        if (!result.isSuccessful() || null == result.data) {
            onUpdateFailed()
            return
        }

        initialLoad = false
        onUpdateSuccess()
        // The fetched map replaces moduleMap whole, so its revision and statusMap drive the next
        // getRefreshRate.
        moduleMap = result.data as ModuleMap

        synchronized(this) {
            applyRefreshRate()
        }

        if (moduleMap.modules.isNotEmpty()) {
            // Groups the fetched modules per observer, so each observer gets one read-only map. An
            // observer under "epg" with fetched keys "epg_a" and "epg_b" receives both in a single
            // notifyObservers call.
            val updatedDataStorages = HashMap<Any?, HashMap<String, Module?>>()

            for (key in moduleMap.modules.keys) {
                val obsSet = getObserversFor(key) ?: continue

                for (observer in obsSet) {
                    var data = updatedDataStorages[observer]

                    if (null == data) {
                        data = HashMap()
                        updatedDataStorages[observer] = data
                    }

                    data[key] = moduleMap.modules[key]
                }
            }

            for (dataEntry in updatedDataStorages.entries) {
                notifyObservers(Collections.unmodifiableMap(dataEntry.value), dataEntry.key as T)
            }
        }
    }

    private fun remainingTime(interval: Int): Int {
        // Before any stamped update, the first delay comes from RandomUtil.nextInt(interval).
        if (lastUpdateTime < 0) {
            return RandomUtil.nextInt(interval)
        }

        // This is the seconds left of the interval since the last update, floored at zero. With an
        // interval of 300, a last update 120 s ago gives 180 and one 400 s ago gives 0.
        return max(interval - ((clock.currentTimeMillis() - lastUpdateTime) / 1000).toInt(), 0)
    }

    private fun getRefreshRate(): Int {
        val status = statusProvider.getStatus()
        // A rate for the current status in statusMap wins, and a missing or negative entry falls
        // back to moduleMap.revision. With statusMap {S: 600}, status S gives 600 and any other
        // status gives the revision.
        val rate = moduleMap.statusMap[status] ?: -1
        return if (rate < 0) moduleMap.revision else rate
    }

    protected open fun scheduleUpdate(time: Int) {
        // The first run after rescheduling waits for the part of the new interval not yet elapsed
        // since the last update.
        val remaining = remainingTime(time)
        refreshTime = time
        // The task is rescheduled only when updateTask is already in the task list. Before that,
        // only refreshTime changes, so applyRefreshRate won't retry the same value.
        backgroundTasks.let { svc -> updateTask.let { task ->
            synchronized(svc.tasks) {
                if (!svc.tasks.contains(task)) return
            }
            task.cancel(false)
            task.setDelay(time)
            task.initialDelay = remaining
            svc.scheduleRepeating(task, time, remaining)
        } }
    }

    private fun updateRefreshTime(time: Int) {
        // 30 seconds is the floor. A shorter rate is logged and refreshTime is left alone, so
        // applyRefreshRate sees the same difference and warns again on each later update.
        if (time >= 30) {
            scheduleUpdate(time)
            Logger.info(name, "updateRefreshTime: refresh time changed to ${time}s")
        } else {
            Logger.warning(name, "updateRefreshTime: refresh time ignored because it is under the min value")
        }
    }

    @Synchronized
    private fun applyRefreshRate() {
        val time = getRefreshRate()

        if (time == refreshTime) {
            return
        }

        updateRefreshTime(time)
    }

    /**
     * [init] is an override method to populate the modules and load the stored module versions.
     */
    override fun init() {
        // Null-version entries for observed names go in first. Stored modules are copied over them
        // only when at least one stored module has a version.
        populateModules()
        moduleMap = serializer.load(dataKey) ?: ModuleMap()
        val initialised = moduleMap.modules.values.any { it.version != null }

        if (initialised) {
            initialLoad = false

            Logger.info(name, "init: modules read from storage: " + moduleMap.modules.size)

            synchronized(this) {
                applyRefreshRate()

                for (module in moduleMap.modules.values) {
                    modules[module.name] = module
                }
            }

            // Each observer hears of each stored version one key at a time through notifyObserver,
            // not grouped as in performUpdate.
            for (key in moduleMap.modules.keys) {
                val obsSet = getObserversFor(key) ?: continue
                val version = moduleMap.modules[key]!!.version

                for (observer in obsSet) {
                    Logger.debug(name,
                            "initObserversVersion {name: " + key +
                                    ", version: " + version + "}")

                    notifyObserver(observer as T, key, version)
                }
            }

            Logger.info(name, "init: updated modules=$modules")
            Logger.info(name, "init: updated observers=$observers")
        }
    }

    override fun isUpdating(): Boolean {
        // Reports updating once the serviceLocators module holds a version, whatever the other
        // modules hold.
        val locatorsModule = modules["serviceLocators"]
        return locatorsModule != null && locatorsModule.version != null
    }

    /**
     * [startUpdates] manages the update conditions for the update manager.
     */
    fun startUpdates() {
        // The period falls back from the status rate to POOLING_RATE and then to 30 seconds: a
        // rate of 10 with POOLING_RATE 20 gives 30.
        refreshTime = getRefreshRate()
        if (refreshTime < 30) {
            refreshTime = configuration.getConfigurationInt(IrisDynamicConfigurationKey.POOLING_RATE)
            if (refreshTime < 30) {
                refreshTime = 30
            }
        }

        val remaining = remainingTime(refreshTime)
        // Adds the repeating updateTask; scheduleUpdate needs it in the task list before it will
        // reschedule.
        backgroundTasks.addTask(updateTask, remaining, refreshTime)
    }

    @Synchronized
    override fun updateKey(key: String) {
        Logger.info(name, "Clear version for module $key")
        // Nulls the module's version. A save is queued only when the previous entry had a version,
        // so clearing an already-empty key writes nothing.
        val module = modules.put(key, Module(key, null))

        if (null != module && null != module.version) {
            backgroundTasks.scheduleTask(saveTask, 200, TimeUnit.MILLISECONDS)
        }
    }

    @Synchronized
    override fun updateModule(key: String, module: Module?) {
        Logger.info(name, "Update version {name=$key, module=$module")

        // Compares the previous entry by equals, so putting an equal module queues no save.
        if (module != modules.put(key, module)) {
            backgroundTasks.scheduleTask(saveTask, 200, TimeUnit.MILLISECONDS)
        }
    }

    /**
     * [onUserLoggedIn] is an override method to execute the update task when the user has changed.
     */
    override fun onUserLoggedIn(user: User?) {
        synchronized(this) {
            // Only the first onUserLoggedIn after a reset queues a task. updateScheduled stays true until
            // clearData or onUserSessionRemoved.
            if (!updateScheduled) {
                updateScheduled = true
                backgroundTasks.execute(PurchaseRefreshTask(this, 4))
            }
        }
    }

    override fun refresh() {
        // Fetches on the calling thread, then reapplies the rate even when it hasn't changed. If
        // the rate is at least 30, this reschedules updateTask.
        checkUpdates()

        synchronized(this) {
            updateRefreshTime(getRefreshRate())
        }
    }

    @Synchronized
    override fun updateSet(deps: Set<String>, observer: T) {
        // Lazily create the inverse view of the observers map
        var inverse = observers.inverse
        if (null == inverse) {
            inverse = observers.createInverse(observers.reverse, observers.map, observers)
            observers.inverse = inverse
        }

        // Records the dependencies both ways: each observer to its prefixes in inverse.map, and
        // each prefix to its observers in inverse.reverse.
        val observerDeps = inverse.map
        var depsSet = observerDeps[observer]
        if (null == depsSet) {
            depsSet = inverse.valueSetFactory()
            observerDeps[observer] = depsSet
        }
        depsSet.addAll(deps)

        for (dep in deps) {
            val depObservers = inverse.reverse
            var observersSet = depObservers[dep]
            if (null == observersSet) {
                observersSet = inverse.keySetFactory()
                depObservers[dep] = observersSet
            }
            observersSet.add(observer)
        }

        // Reset the versions of the modules covered by the new dependencies
        val prefixedModules = HashSet<String>()
        // With deps {"epg"} and modules "epg_now" and "vod", this resets "epg_now", then adds
        // "epg" with a null version and leaves "vod" as it was.
        for (module in modules.keys) {
            for (dep in deps) {
                if (module.startsWith(dep)) {
                    prefixedModules.add(module)
                }
            }
        }

        for (module in prefixedModules) {
            modules[module] = Module(module, null)
        }

        for (dep in deps) {
            modules[dep] = Module(dep, null)
        }
    }

    @Synchronized
    override fun updateSortedSet(deps: TreeSet<String>, observer: T) {
        var inverse = observers.inverse
        if (null == inverse) {
            inverse = observers.createInverse(observers.reverse, observers.map, observers)
            observers.inverse = inverse
        }

        // Drops the link between the observer and each listed prefix, in both directions.
        for (dep in deps) {
            AbstractBidiMultiMap.removeEntry(inverse.map, observer, dep)
            AbstractBidiMultiMap.removeEntry(inverse.reverse, dep, observer)
        }

        // Then removes every module whose name starts with a listed prefix, whatever other
        // observers still follow that prefix. ConcurrentHashMap allows removal while its keys are
        // iterated.
        for (module in modules.keys) {
            deps.filter { module.startsWith(it) }.forEach { modules.remove(module) }
        }
    }
}
