/*
 * Tracks whether sonda mode is on for the current user (USER type) or set-top box (STB type), and
 * persists a small JSON cache of that state through the serializer so it survives restarts. The
 * init block runs last, after cachedData and sondaInfo exist, and calls start when the live status
 * is active or the cached end time is still ahead. For STB, start posts a self-repeating runnable
 * to the handler that refreshes the cache every interval until the end time passes and it calls
 * stop. For USER, start and stop only update the user record and notify the callback. stop resets
 * both the in-memory state and the persisted cache.
 */
package tv.mirada.iris.domain

import android.os.Handler
import com.google.gson.Gson
import kotlin.math.min
import tv.iris.logger.SondaStatusProvider
import tv.iris.logger.SondaType
import tv.iris.logger.model.SondaStatus
import tv.mirada.iris.android.androidinterface.service.DeviceRepository
import tv.mirada.iris.android.androidinterface.service.ServiceListener
import tv.mirada.iris.android.androidinterface.service.StringSerializer
import tv.mirada.iris.android.androidinterface.service.UserService
import tv.mirada.iris.android.utilities.SystemCurrentTime

/**
 * Keeps the sonda mode state of the current user or device and persists it between runs.
 * It will only be active if sonda mode is turned on.
 */
class SondaManager(
        private val clock: SystemCurrentTime,
        private val userService: UserService,
        private val deviceService: DeviceRepository,
        private val serializer: StringSerializer,
        listener: ServiceListener,
        private val callback: SondaManagerCallback,
        private val handler: Handler,
        private val hardwareId: String

) : SondaStatusProvider {
    /**
     * When true, isActive reports active regardless of sondaInfo.
     */
    private val alwaysOn = false
    /**
     * Reposts itself on the handler after each run; stop removes it with removeCallbacks.
     */
    private val publishingLogRunnableCode = object : Runnable {
        override fun run() {
            // Stop once the sonda end time has passed, otherwise schedule the next run
            if (sondaInfo.endTime in 1..clock.currentTimeMillis()) {
                stop()
            } else {
                saveCache(clock.currentTimeMillis())
                handler.postDelayed(this, computeDelay())
            }
        }
    }

    private val gson = Gson()

    override var type = SondaType.USER
    override var running: Boolean = false
        private set

    /**
     * Restored from the persisted JSON when present, otherwise starts as an inactive cache with
     * zeroed times.
     */
    private val cachedData: SondaManagerCache = serializer.load(PERSISTENT_FILE)?.let { gson.fromJson(it, SondaManagerCache::class.java) } ?: SondaManagerCache().apply {
        active = false
        endTime = 0
        nextPublishTime = 0
    }

    private var sondaInfo: SondaStatus = SondaStatus()

    //region INTERFACE: SondaStatusProvider
    fun isActive(): Boolean = alwaysOn || sondaInfo.active

    override fun hardwareId(): String {
        return hardwareId
    }

    /**
     * Takes endTime and version from the live user or device status, or, when there is none, the
     * cached end time and a version of 10.
     */
    fun start() {
        val sondaStatus = getCurrentStatus()

        sondaStatus?.let { // sonda info should be present
            sondaInfo.endTime = it.endTime
            sondaInfo.version = it.version
        } ?: run {
            sondaInfo.endTime = cachedData.endTime
            sondaInfo.version = 10
        }

        if (type == SondaType.STB) {
            deviceService.getCurrentDevice()?.configuration?.sondaStatus?.active = true
            // Resumes the saved schedule after a restart: if nextPublishTime is now+120000, the
            // first run waits 120000 ms instead of a full interval.
            val nextExecution = if (cachedData.nextPublishTime > clock.currentTimeMillis()) cachedData.nextPublishTime - clock.currentTimeMillis() else computeDelay()
            handler.postDelayed(publishingLogRunnableCode, nextExecution)
        } else {
            userService.currentUser?.let {
                it.sondaStatus.active = true
                userService.serializer.save(it, "user")
            }
            callback.onStarted()
        }

        sondaInfo.active = true
        running = true
        // Notifies only on a transition from inactive; saveCache then marks the cache active, so a
        // repeated start stays silent.
        if (!cachedData.active) {
            callback.onStatusChanged()
        }
        saveCache(clock.currentTimeMillis())
    }

    override fun updateCache(timestamp: Long) {
        saveCache(timestamp)
    }

    /**
     * Stops without firing onStatusChanged.
     */
    override fun deactivate() {
        stop(false)
    }

    override fun getEndTime(): Long {
        return sondaInfo.endTime
    }

    //endregion

    fun stop(notify: Boolean = true) {
        // notify controls only onStatusChanged; onStopped is still called on the USER path.
        running = false
        if (notify) {
            callback.onStatusChanged()
        }

        if (type == SondaType.STB) {
            deviceService.getCurrentDevice()?.configuration?.sondaStatus?.active = false
            handler.removeCallbacks(publishingLogRunnableCode)
        } else {
            userService.currentUser?.let {
                it.sondaStatus.active = false
                userService.serializer.save(it, "user")
            }
            callback.onStopped()
        }
        // Writes the reset values straight to storage so a later construction does not restart
        // from the cache.
        cachedData.active = false
        cachedData.endTime = 0
        cachedData.nextPublishTime = 0

        sondaInfo.active = false
        sondaInfo.endTime = 0
        val cachedOutput = gson.toJson(cachedData)
        serializer.save(cachedOutput, PERSISTENT_FILE)
    }

    fun getCurrentStatus(): SondaStatus? {
        return if (type == SondaType.STB)
            deviceService.getCurrentDevice()?.configuration?.sondaStatus
        else
            userService.currentUser?.sondaStatus
    }

    /**
     * The version is read as minutes, and a missing, 0 or negative value becomes 10. If the end
     * time falls inside the next interval, the delay shrinks to the time left: with version 5 and
     * endTime at now+120000 the result is 120000 instead of 300000. If the end time has already
     * passed, it returns 10 minutes.
     */
    fun computeDelay(): Long {
        // Calculate a delay in milliseconds based on the version number
        val status = getCurrentStatus()

        val version: Int = status?.version?.toInt()?.takeIf { it != 0 } ?: 10
        val interval = if (version > 0) version else 10
        val threshold = clock.currentTimeMillis() + 60 * 1000 * interval

        return if (sondaInfo.endTime > 0 && threshold > sondaInfo.endTime) {
            // If the sonda endTime is defined and the threshold exceeds it
            // then use the time left until sondaEndTime as the delay
            val delay = sondaInfo.endTime - clock.currentTimeMillis()
            if(delay <= 0)
                10 * 60 * 1000L  //Default to 10 min
            else
                delay
        } else 60 * 1000 * interval.toLong()

    }

    /**
     * For STB, the next publish time is the timestamp plus the version in minutes, capped at the
     * end time. With endTime 0 the min yields 0, so a later start falls back to computeDelay.
     */
    private fun saveCache(timestamp : Long) {
        // The sonda end time is always saved

        cachedData.apply {
            endTime = sondaInfo.endTime
            active = sondaInfo.active
            if (type == SondaType.STB) {
                val version: Int = sondaInfo.version!!.toInt().takeIf { it > 0 } ?: 10
                nextPublishTime = min((timestamp + version * 60 * 1000), sondaInfo.endTime)
            }
        }

        val cachedOutput = gson.toJson(cachedData)
        serializer.save(cachedOutput, PERSISTENT_FILE)
    }

    companion object {
        private const val PERSISTENT_FILE = "SondaManager.persistent_file"
    }

    /**
     * Unregisters the given listener from both services. During construction, type still holds its
     * default USER, so a start from here follows the user path.
     */
    init {
        sondaInfo.active= false
        sondaInfo.endTime = 0
        deviceService.removeServiceListener(listener)
        userService.removeServiceListener(listener)

        // Re-Added logs if set in config and cache expiration timer
        if ( (getCurrentStatus()?.active == true ) ||
                (cachedData.active && (cachedData.endTime > System.currentTimeMillis()))){
            start()
        }
    }
}
