/*
 * Holds the logged-in user's device state: the fetched device list, this device's own entry
 * (currentDevice), the split into set-top boxes and PVRs, the chosen PVR and STB, and the
 * provisioning token. Changes go out as ServiceNotifications. Device lists come in through
 * restoreState (from storage) and refreshDeviceList (from the server, reached from user
 * notifications and the background refresh task). Both feed applyDeviceList, which sets
 * currentDevice, splits the devices and restores saved selections. Provisioning calls either store
 * a token through setProvisioningToken or clear it through releaseStb. Remote commands that fail
 * fall back to retryCommand, which reloads the list at most once per 90 seconds.
 */
package tv.mirada.iris.android.androidinterface.service

import android.text.TextUtils
import java.net.InetAddress
import java.security.InvalidParameterException
import java.util.ArrayList
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import org.apache.commons.lang3.StringUtils
import tv.iris.logger.Logger
import tv.mirada.iris.android.androidinterface.comms.DeviceOttProvisionResponse
import tv.mirada.iris.android.androidinterface.comms.DeviceOttResponse
import tv.mirada.iris.android.androidinterface.comms.GenericResponse
import tv.mirada.iris.android.androidinterface.comms.NowPlayingCommandResponse
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.device.DeviceApiClient
import tv.mirada.iris.android.androidinterface.model.Device
import tv.mirada.iris.android.androidinterface.model.DeviceList
import tv.mirada.iris.android.androidinterface.model.IrisPlatform
import tv.mirada.iris.android.androidinterface.model.Module
import tv.mirada.iris.android.androidinterface.model.NPVR
import tv.mirada.iris.android.androidinterface.model.PVR
import tv.mirada.iris.android.androidinterface.model.RemoteCommand
import tv.mirada.iris.android.androidinterface.model.RemoteCommandNowPlaying
import tv.mirada.iris.android.androidinterface.model.RemoteCommandSync
import tv.mirada.iris.android.androidinterface.model.STB
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.domain.SondaManager
import unnamed.PurchaseRefreshTask

/**
 * The listener registration in init ties this service to the user service, and setPollingService
 * ties it to the polling updater. The DeviceApiClient passed in is kept as a DeviceDataSource, and
 * all server calls and stored-list loading go through it.
 */
class DeviceService(
    private val irisPlatform: IrisPlatform,
    _dataStorage: DataStorageService,
    private val backgroundTasks: BackgroundTasksService?,
    private val userService: UserService?,
    dataSource: DeviceApiClient
) : Service("DeviceService", 0), DeviceRepository, RetrofitService, ServiceListener, DataSourceObserver {
    /**
     * Primary storage. It holds the keys "DeviceService.provisioning", "DeviceService.versions"
     * and "DeviceService.devices", plus the per-user selection keys built by lastUsedDeviceKey and
     * selectedDeviceKey.
     */
    private val dataStorage: DataStorageService = _dataStorage
    /**
     * Together with platformVersion, this is the last version pair that registerDevice accepted
     * and storage saved. updateVersions compares the current versions against this pair.
     */
    private var appVersion: String? = null
    private var platformVersion: String? = null
    /**
     * Only restoreState reads this storage, and only when primary storage has no versions or no
     * device list. What it finds there is copied into dataStorage.
     */
    private var localizedDataStorage: DataStorageService? = null
    /**
     * Read only in applyDeviceList, to decide whether to post notification 610.
     */
    private var sondaManager: SondaManager? = null

    /**
     * Written by update() on the polling path and consumed under the lock in refreshDeviceList,
     * which the background refresh task reaches.
     */
    @Volatile
    private var pendingModule: Module? = null
    /**
     * Returned by getHardwareId. It is persisted under "DeviceService.provisioning".
     */
    private var provisioningToken: String? = null
    /**
     * setProvisioningToken sets this to true whatever token it gets, including null. releaseStb
     * and reset set it to false. restoreState sets it from whether the stored token is non-empty.
     */
    private var provisioned: Boolean = false
    /**
     * Once this is true, setProvisioningToken writes the token to storage even when it has not
     * changed. restoreState uses it to post 600 at most once.
     */
    private var provisionNotified: Boolean = false

    //STATE
    private var lastRefreshTime: Long = 0
    /**
     * The full list from the last applyDeviceList. It is null before that and after resetDevices.
     * updatePvr, getDevice and updateStb treat a null list as "nothing loaded".
     */
    private var deviceList: DeviceList? = null
    private var currentDevice: Device? = null
    /**
     * Created once by splitDevices. After that, its pvrList is cleared and refilled in place
     * instead of being replaced.
     */
    private var pvrs: PVRs? = null
    private var selectedPvr: PVR? = null
    /**
     * Rebuilt on every splitDevices call. It holds only devices that are STBs and not NPVRs.
     */
    private var stbList: DeviceList? = null
    private var selectedStb: STB? = null
    /**
     * Sent as the ott flag of every remote and now-playing command. updateReachability sets it.
     */
    private var deviceReachable: Boolean = true
    /**
     * One instance is reused for every DEVICE_SETTINGS update that update() receives.
     */
    private val refreshTask: PurchaseRefreshTask =
        PurchaseRefreshTask(this, 5)

    /**
     * Calls made before setPollingService go to this null updater. That includes updateKey from
     * resetDevices and restoreState.
     */
    private var dataSourceUpdater: DataSourceUpdater<*> = NullDataSourceUpdater<Any>()

    init {
        // Without a user service nothing is registered, so onNotification never hears about login
        // or logout.
        userService?.addListener(this)
    }

    /**
     * The constructor's client, seen only through the DeviceDataSource interface.
     */
    private val dataSource: DeviceDataSource = dataSource

    /**
     * Works only for a logged-in user: getLoggedInUser throws before the hardwareId check. If the
     * result has no error, a successful response with a non-empty token is stored through
     * setProvisioningToken, and any other response releases provisioning. A result with an error
     * is returned unchanged and leaves local state alone.
     */
    override fun provisionDevice(
        hardwareId: String,
        proposedData: String?
    ): Result<*, *> {
        val user = getLoggedInUser()
        if (StringUtils.isEmpty(hardwareId)) {
            throw InvalidParameterException("hardwareId cannot be null!!")
        }
        val result = dataSource.provisionOttDevice(hardwareId, proposedData, user.userId)
        if (result.error == null) {
            val response = result.data as DeviceOttProvisionResponse?
            val token = if (response!!.isSuccess())
                response.provisioningToken
            else
                null

            if (StringUtils.isNotEmpty(token)) {
                setProvisioningToken(token)
            } else {
                releaseStb()
            }
        }
        return result
    }

    /**
     * Clears the device state through resetDevices, which posts its notifications, then drops the
     * token in memory and on disk. Unlike releaseStb, it also runs in npvrOnly mode and posts no
     * 600.
     */
    fun reset() {
        resetDevices()
        this.provisioned = false
        this.provisioningToken = null
        this.dataStorage.deleteFile("DeviceService.provisioning")
    }

    /**
     * The swap variant: it needs both ids, and the result goes through Service.checkResult before
     * its data is read. It applies the same token rule as provisionDevice, but returns the parsed
     * response instead of the raw Result.
     */
    override fun provisionOttDevice(
        hardwareId: String,
        swappableHardwareId: String,
        proposedData: String?
    ): DeviceOttProvisionResponse {
        val user = getLoggedInUser()

        if (StringUtils.isEmpty(hardwareId)) {
            throw InvalidParameterException("hardwareId cannot be null!!")
        }
        if (StringUtils.isEmpty(swappableHardwareId)) {
            throw InvalidParameterException("hardwareId cannot be null!!")
        }

        val result = dataSource.provisionSwappableDevice(hardwareId, swappableHardwareId, proposedData, user.userId)
        Service.checkResult(this, result, "device-service", "Failed to provision device $hardwareId")
        val response = result.data as DeviceOttProvisionResponse?
        val token = if (response!!.isSuccess())
            response.provisioningToken
        else
            null

        if (StringUtils.isNotEmpty(token)) {
            setProvisioningToken(token)
        } else {
            releaseStb()
        }
        return response
    }

    /**
     * Returns the response of a resend, or null. Example: a call 30 s after the last reload sees
     * 30 000 < 90 000 and returns null with no network traffic. lastRefreshTime is set before the
     * resend, so when the resend fails and sendRemoteCommand calls back into this method, the
     * inner call returns null. That bounds the recursion to one level.
     */
    fun retryCommand(command: RemoteCommand?): GenericResponse? {
        val now = System.currentTimeMillis()
        // reload the devices at most once per interval and resend when the target's address changed
        if (lastRefreshTime == 0L || lastRefreshTime + COMMAND_CACHE_MILLIS < now) {
            refreshDeviceList()
            // Set only after refreshDeviceList returns. If it propagates an exception, the next
            // call reloads again.
            lastRefreshTime = now

            var targetStb: STB? = null
            if (deviceList != null && deviceList!!.devices != null && command != null) {
                val deviceId = command.deviceId
                if (deviceId != null) {
                    // There is no break, so if ids repeat, the last matching STB wins.
                    for (device in deviceList!!.devices) {
                        if (device is STB && deviceId == device.id) {
                            targetStb = device
                        }
                    }
                }
            }
            if (command != null && targetStb != null && targetStb.ipAddress != null && targetStb.port != null && (targetStb.ipAddress != command.ipAddress || targetStb.port != command.port)) {
                command.port = targetStb.port
                command.ipAddress = targetStb.ipAddress
                // Dispatches on the runtime type, so now-playing commands go back through
                // sendNowPlayingCommand.
                return (if (command is RemoteCommandNowPlaying)
                    this.sendNowPlayingCommand(command)
                else
                    this.sendRemoteCommand(command))
            }
        }
        return null
    }

    /**
     * An OTT_DEVICES module is forwarded only if validateDevice, which also updates or releases
     * provisioning, returns data without an error. A DEVICE_SETTINGS module is only parked in
     * pendingModule, and the refresh task is scheduled. A newer module overwrites one that has not
     * been consumed yet. Without backgroundTasks the settings module is dropped.
     */
    override fun update(updatedModules: Map<*, *>) {
        val module = updatedModules["OTT_DEVICES"] as Module?
        if (module != null) {
            // hardwareId!! throws here if the interface has no hardware id yet.
            val result = validateDevice(AndroidIrisInterface.hardwareId!!)
            if (result?.error == null && result?.data != null) {
                dataSourceUpdater.updateModule("OTT_DEVICES", module)
            }
        }
        val deviceSettings = updatedModules["DEVICE_SETTINGS"] as Module?
        if (deviceSettings != null && backgroundTasks != null) {
            pendingModule = deviceSettings
            backgroundTasks.execute(refreshTask)
        }
    }

    /**
     * Returns silently when no list is loaded. An equal PVR only replaces the stored reference,
     * with no persisting and no notification. A new PVR is saved under selectedDeviceKey when
     * rememberSelection is on, and 300 is posted after the lock is released.
     */
    override fun updatePvr(device: PVR) {
        var notify = false
        synchronized(this) {
            if (deviceList == null || deviceList!!.devices == null) return
            // Equality, not identity, decides. A fresh copy of the same PVR from a new list still
            // replaces the old object here.
            if (device == selectedPvr) {
                selectedPvr = device
                return
            }
            selectedPvr = device
            val storage = dataStorage
            if (AndroidIrisInterface.irisPlatform!!.pvrSettings.rememberSelection) {
                storage.writeObject(device.id, selectedDeviceKey())
            }
            notify = true
        }
        if (notify) {
            postNotification(
                ServiceNotification(
                    this,
                    300
                )
            )
        }
    }

    /**
     * In "auto" mode it pings the selected STB with half of PING_TIMEOUT_SECONDS: 1 s becomes 1000
     * ms, halved to 500 ms. Any exception, such as an unresolvable host, counts as unreachable.
     * With no STB or no address, the old value stays. "stb" forces true, "sdp" forces false, and
     * other modes change nothing.
     */
    fun updateReachability() {
        when (AndroidIrisInterface.irisPlatform!!.settings.connectionMode) {
            "auto" -> try {
                if (selectedStb != null && selectedStb!!.ipAddress != null) {
                    val inet = InetAddress.getByName(selectedStb!!.ipAddress)
                    // isReachable blocks the calling thread for up to the timeout. This runs
                    // before every command and on each PoolDirectConnection tick.
                    deviceReachable = inet.isReachable(TimeUnit.SECONDS.toMillis(PING_TIMEOUT_SECONDS.toLong()).toInt() / 2)
                }
            } catch (e: Exception) {
                deviceReachable = false
                e.printStackTrace()
            }

            "stb" -> deviceReachable = true
            "sdp" -> deviceReachable = false
        }
    }

    /**
     * Clears the lists and selections under the lock, but leaves currentDevice and the
     * provisioning token. The file prefix "DeviceService.devices" does not match
     * "DeviceService.device-selected-…" or "DeviceService.lastused-device-…", so saved selections
     * survive. 300 is posted only if a PVR was selected. 200 and 100 are always posted.
     */
    fun resetDevices() {
        var notify = false
        synchronized(this) {
            notify = selectedPvr != null
            deviceList = null
            selectedPvr = null
            pvrs = null
            stbList = null
            selectedStb = null
            dataSourceUpdater.updateKey("DEVICE_SETTINGS")
            dataStorage.deleteFilesWithPrefix("DeviceService.devices")
        }
        if (notify) postNotification(
            ServiceNotification(
                this,
                300
            )
        )
        postNotification(ServiceNotification(this, 200))
        postNotification(ServiceNotification(this, 100))
    }

    @Synchronized
    override fun getDevice(deviceId: String): Device? {
        if (deviceList == null || deviceList!!.devices == null) return null
        val devices = deviceList!!.devices
        for (i in 0 until devices.size) {
            if (devices[i].id == deviceId) {
                return devices[i]
            }
        }
        return null
    }

    /**
     * Reselecting the current STB returns without a notification. Otherwise the old selection is
     * cleared first, so a null device, or a device given while no list is loaded, leaves
     * selectedStb null. A device missing from the list is added to deviceList (not stbList) and
     * its id saved as last used. 400 is posted in every case that gets past the first check.
     */
    override fun updateStb(device: STB?) {
        if (selectedStb != null) {
            if (selectedStb == device) return
            selectedStb = null
        }

        if (device != null && deviceList != null && deviceList!!.devices != null) {
            var found = false
            for (i in deviceList!!.devices.indices) {
                val dev = deviceList!!.devices[i]
                if (device == dev) {
                    found = true
                    break
                }
            }
            if (!found) {
                deviceList!!.devices.add(device)
            }
            selectedStb = device
            val storage = dataStorage
            storage.writeObject(device.id, lastUsedDeviceKey())
        }
        postNotification(ServiceNotification(this, 400))
    }

    /**
     * Unlike getDevice, this takes no lock. It returns null for a null id or when no list is
     * loaded. Both command senders use it.
     */
    fun findDevice(deviceId: String?): Device? {
        if (deviceId != null && deviceList != null && deviceList!!.devices != null) {
            return deviceList!!.devices.firstOrNull { dev -> deviceId == dev.id }
        }
        return null
    }

    /**
     * The token goes to storage only when it differs from the current one or when a notification
     * has already happened. That skips a rewrite when the first call repeats the restored token. A
     * null token still marks the device provisioned, and 600 is always posted.
     */
    fun setProvisioningToken(token: String?) {
        this.provisioned = true
        if (this.provisionNotified || provisioningToken != token) {
            dataStorage.writeStrings("DeviceService.provisioning", token)
        }
        this.provisionNotified = true
        this.provisioningToken = token
        postNotification(
            ServiceNotification(
                this,
                600
            )
        )
    }

    /**
     * When remote sync is on, each STB in stbList that has an address gets its own thread carrying
     * a sync command with only the last of the three flags set. onPurchasesChanged sets the first
     * flag and sendMessage the second.
     */
    override fun onSubscriberChanged() {
        if (irisPlatform.settings.remoteSyncEnabled) {
            val stbs = stbList
            if (stbs != null && stbs.devices != null) {
                for (device in stbs.devices) {
                    if (device is STB && !TextUtils.isEmpty(device.ipAddress)) {
                        val stb = device
                        PushChangesNotification(
                            RemoteCommandSync(
                                stb.ipAddress, stb.port, stb.id,
                                null, null, true
                            ), this
                        )
                            .start()
                    }
                }
            }
        }
    }

    /**
     * Returns null when there is no user, no response, or an unsuccessful one. On an exception it
     * marks DEVICE_SETTINGS on the updater and then rethrows, so refreshDeviceList sees the
     * failure.
     */
    fun fetchDeviceList(): DeviceList? {
        val user = userService?.currentUser
        if (user != null) {
            val result = DeviceList()
            try {
                val response = dataSource.fetchDeviceList(user.userId)
                if (response != null && response.isSuccess()) {
                    result.devices = response.data as MutableList<Device?>?
                    return result
                }
            } catch (t: Throwable) {
                dataSourceUpdater.updateKey("DEVICE_SETTINGS")
                Service.rethrow(t)
            }
        }
        return null
    }

    /**
     * Restores the last-used STB by id, requiring a non-empty address for non-NPVR matches.
     * Otherwise it falls back to the first entry. Example: for list [X, Y] with a saved id
     * matching none of them, it returns X. An empty list gives null. It depends on splitDevices
     * having already built stbList.
     */
    fun loadLastStb(
        storage: DataStorageService
    ): STB? {
        var value = storage.readObject(lastUsedDeviceKey()) as? String
        if (!value.isNullOrEmpty()) {
            if (stbList != null && stbList!!.devices != null) {
                for (device in stbList!!.devices) {
                    if (value == device.id) {
                        if (device is NPVR) {
                            return device
                        } else {
                            val address = device.ipAddress
                            if (address != null && "" != address) {
                                return device as STB
                            }
                        }
                    }
                }
            }
        }
        if (stbList!!.devices.isNotEmpty()) {
            return stbList!!.devices[0] as STB
        }
        return null
    }

    /**
     * Returns the provisioning token, which is null while the device is not provisioned.
     */
    override fun getHardwareId(): String? {
        return this.provisioningToken
    }

    /**
     * With rememberSelection on and a saved id, the last matching PVR wins. Otherwise the first
     * entry is returned. Example: in npvrOnly mode with no NPVR, splitDevices leaves [null], so
     * this returns null and applyDeviceList skips updatePvr.
     */
    fun loadLastPvr(
        storage: DataStorageService
    ): PVR? {
        var pvr: PVR? = null
        if (AndroidIrisInterface.irisPlatform!!.pvrSettings.rememberSelection) {
            val key = selectedDeviceKey()
            val value = storage.readObject(key) as? String
            if (!value.isNullOrEmpty()) {
                if (pvrs != null && pvrs!!.getPvrList() != null) {
                    for (device in pvrs!!.getPvrList()) {
                        if (device != null && value == device.id) {
                            pvr = device
                        }
                    }
                }
            }
        }
        if (pvr == null) {
            if (pvrs!!.pvrList.isNotEmpty()) {
                pvr = pvrs!!.pvrList[0]
            }
        }
        return pvr
    }

    /**
     * Must be set before restoreState for the localized fallback to take effect.
     */
    fun setLocalizedDataStorage(localizedDataStorage: DataStorageService) {
        this.localizedDataStorage = localizedDataStorage
    }

    /**
     * In npvrOnly mode, OTT_DEVICES is not subscribed, so only DEVICE_SETTINGS is requested.
     */
    override fun getSubscribedKeys(): Set<String> {
        if (AndroidIrisInterface.npvrOnly) {
            return setOf("DEVICE_SETTINGS")
        }
        return setOf(
            "DEVICE_SETTINGS",
            "OTT_DEVICES"
        )
    }

    /**
     * A per-user key, for example "DeviceService.lastused-device-42" for user id 42. It is null
     * when no user is logged in.
     */
    fun lastUsedDeviceKey(): String? {
        val user = userService?.currentUser ?: return null
        return "DeviceService.lastused-device-" + user.id
    }

    /**
     * Same scheme as lastUsedDeviceKey, but for the saved PVR selection.
     */
    fun selectedDeviceKey(): String? {
        val user = userService?.currentUser ?: return null
        return "DeviceService.device-selected-" + user.id
    }

    /**
     * Returns silently with no user, and does nothing for devices that are not STBs. For an STB it
     * pushes settings without proposed data. A non-zero errorCode or any exception ends up as a
     * ServiceException with code -1.
     */
    @Throws(ServiceException::class)
    fun updateDevice(device: Device) {
        val user = userService?.currentUser ?: return
        try {
            if (device is STB) {
                val result = dataSource.updateDeviceSettings(device, null, user.userId)
                if (result.errorCode.toInt() != 0) {
                    throw ServiceException("Failed to update device")
                }
            }
        } catch (exception: Exception) {
            throw ServiceException(-1, exception)
        }
    }

    /**
     * Only fetches the user's devices and returns the result. It changes no local state, and
     * throws if nobody is logged in.
     */
    override fun resetProvisioning(): Result<*, *>? {
        val user = getLoggedInUser()
        return dataSource.fetchUserDevices(user.userId)
    }

    /**
     * Reacts only to notifications from the user service. 300 triggers a refresh when no list is
     * loaded, logging a ServiceException, while other throwables propagate. 400 clears devices and
     * releases provisioning.
     */
    override fun onNotification(notification: ServiceNotification?) {
        if (notification!!.service === userService) {
            val type = notification.type
            if (type == 300) {
                if (deviceList == null) {
                    try {
                        refreshDeviceList()
                    } catch (e: ServiceException) {
                        e.printStackTrace()
                    }
                }
            } else if (type == 400) {
                this.resetDevices()
                releaseStb()
            }
        }
    }

    /**
     * Order matters here. The previous sonda state is captured before currentDevice is replaced.
     * updateDeviceIpAddress needs the new currentDevice. splitDevices must run before loadLastPvr and
     * loadLastStb, because they read pvrs and stbList. Throws if userService is null.
     */
    @Synchronized
    fun applyDeviceList(
        response: DeviceList?,
        storage: DataStorageService
    ) {
        // A missing list, as restoreState passes when nothing is stored, leaves all state
        // untouched and posts nothing.
        if (response == null) {
            return
        }
        this.deviceList = response

        //SET CURRENT
        val existingDevice: Boolean = currentDevice != null
        val previousSondaActive: Boolean = currentDevice?.configuration?.sondaStatus?.active == true
        // A missing version counts as 10 on both sides, so a device without sonda status compares
        // equal to one that reports version 10.
        val previousSondaVersion: Int = currentDevice?.configuration?.sondaStatus?.version ?: 10

        // StringUtils.equals treats two nulls as equal. With no hardware id, the first device
        // whose hardwareId is null becomes current.
        currentDevice = if (response.devices != null) {
            val deviceId = AndroidIrisInterface.hardwareId
            response.devices.firstOrNull { device -> StringUtils.equals(deviceId, device.hardwareId) }
        } else null

        updateDeviceIpAddress(AndroidIrisInterface.localIpAddress)

        val user = userService!!.currentUser
        if (user != null && currentDevice != null) {
            // apply the current device's timezone to the user
            Logger.debug(
                tag, "updateDevices, timezones = [" +
                        "device:" + currentDevice!!.timezone +
                        ", user = " + user.timezone +
                        ", system = " + TimeZone.getDefault().id + "]"
            )
            userService.updateTimezone(currentDevice!!.timezone)
        }

        splitDevices(response)

        // A matched device stores its token, even a null one. Losing a device that was current
        // releases provisioning. Never having had one leaves provisioning as it is.
        if (currentDevice != null) {
            setProvisioningToken(currentDevice!!.provisioningToken)
        } else if (existingDevice) {
            releaseStb()
        }

        //SET SELECTED
        var pvr = loadLastPvr(storage)
        if (pvr != null) {
            updatePvr(pvr)
        }
        // Always posts 400, because updateStb runs even when loadLastStb returns null.
        updateStb(loadLastStb(storage))

        //DETERMINE IS CHANGED
        val currentSondaActive: Boolean = currentDevice?.configuration?.sondaStatus?.active == true
        val currentVersion: Int = currentDevice?.configuration?.sondaStatus?.version ?: 10
        // Example: previous status inactive and new status active means changed. Both sides active
        // with a running manager, but version 10 becoming 11, means changed. Both sides inactive
        // while the manager is still active also means changed.
        var changed = false
        if (previousSondaActive != currentSondaActive) {
            changed = true
        } else if (sondaManager != null) {
            if (sondaManager!!.isActive() != currentSondaActive) {
                changed = true
            } else if (sondaManager!!.isActive()) {
                if (previousSondaVersion != currentVersion) {
                    changed = true
                }
            }
        }
        if (changed) {
            postNotification(
                ServiceNotification(
                    this,
                    610
                )
            )
        }

        // 100 is posted on every applied list, whether or not anything changed.
        postNotification(ServiceNotification(this, 100))
    }

    override fun getStb(): STB? {
        return selectedStb
    }

    /**
     * Every PVR becomes visible, and the last NPVR seen becomes active. STBs that are not NPVRs go
     * to a fresh stbList. In npvrOnly mode, visible becomes just [active], which may be [null].
     */
    fun splitDevices(response: DeviceList) {
        var active: NPVR? = null
        var visible: ArrayList<PVR?> = ArrayList()
        val newDeviceList: ArrayList<Device> = ArrayList()

        if (response.devices != null) {
            for (device in response.devices) {
                var isNPVR = false
                if (device is PVR) {
                    visible.add(device)
                    if (device is NPVR) {
                        active = device
                        isNPVR = true
                    }
                }

                // STB might be an NPVR
                if (device is STB && !isNPVR) {
                    newDeviceList.add(device)
                }
            }
        }

        stbList = DeviceList()
        stbList!!.devices = newDeviceList

        if (pvrs == null) {
            pvrs = PVRs()
        }

        if (AndroidIrisInterface.npvrOnly) {
            visible.clear()
            visible.add(active)
        }

        var unchanged = false
        // List equality compares element by element in order. The same PVRs in a different order
        // count as changed and post 200.
        if (pvrs!!.pvrList != null && pvrs!!.pvrList.size == visible.size &&
            pvrs!!.pvrList == visible
        ) {
            unchanged = true
        }

        if (pvrs!!.pvrList == null) {
            pvrs!!.pvrList = ArrayList()
        } else {
            // Refilling the existing list in place means a caller holding the PVRs object from
            // getPvrs sees the new contents.
            pvrs!!.pvrList.clear()
        }

        pvrs!!.pvrList.addAll(visible)

        if (!unchanged) {
            postNotification(ServiceNotification(this, 200))
        }
    }

    /**
     * Same as updateDevice, but it forwards proposedData. A null device, or no user, does nothing.
     */
    @Throws(ServiceException::class)
    override fun registerStb(
        device: STB?,
        proposedData: String?
    ) {
        val user = userService?.currentUser ?: return
        try {
            if (device is STB) {
                val result = dataSource.updateDeviceSettings(device, proposedData, user.userId)
                if (result.errorCode.toInt() != 0) throw ServiceException("Failed to update device")
            }
        } catch (ex: Exception) {
            throw ServiceException(-1, ex)
        }
    }

    /**
     * Runs only when the app or platform version differs from the pair saved last. The versions
     * are recorded only if registration succeeds and the storage write returns true, so a failed
     * write triggers registration again next time. Errors are printed, not thrown.
     */
    fun updateVersions() {
        var updateVersions = !(StringUtils.equals(
            AndroidIrisInterface.irisPlatform!!.appInfo.version,
            appVersion
        ) && StringUtils.equals(AndroidIrisInterface.getPlatformVersion(), platformVersion))
        if (updateVersions && currentDevice != null && userService!!.currentUser != null) {
            try {
                val result =
                    dataSource.registerDevice(
                    currentDevice!!,
                    userService.currentUser?.userId, AndroidIrisInterface.getPlatformVersion()
                )
                if (result.isSuccess()) {
                    val storage = dataStorage
                    synchronized(this) {
                        val version = AndroidIrisInterface.irisPlatform!!.appInfo.version
                        val platform = AndroidIrisInterface.getPlatformVersion()
                        if (storage.writeStrings("DeviceService.versions",
                                version,
                                platform
                        )) {
                                appVersion = version
                                platformVersion = platform
                            }
                    }
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }

    /**
     * Throws IllegalStateException when there is no user service or no current user.
     */
    fun getLoggedInUser(): User {
        return userService?.currentUser ?: throw IllegalStateException("unser not logged in")
    }

    /**
     * Only fetches the status of deviceId for the current user. It changes no local state.
     */
    override fun deactivateDevice(deviceId: String?): Result<*, *> {
        val user = getLoggedInUser()
        return dataSource.fetchDeviceStatus(deviceId, user.userId)
    }

    /**
     * When remote sync is on, sends a sync command with only the middle flag set to the PVR with
     * this id, on its own thread, if that PVR has an address.
     */
    override fun sendMessage(pvrId: String) {
        if (irisPlatform.settings.remoteSyncEnabled) {
            val pvr = pvrs!!.pvrList?.firstOrNull { it.id.equals(pvrId) }

            if (pvr != null && !TextUtils.isEmpty(pvr.ipAddress)) {
                PushChangesNotification(
                    RemoteCommandSync(
                        pvr.ipAddress, pvr.port, pvr.id,
                        null, true, null
                    ), this
                )
                    .start()
            }
        }
    }

    override fun getPvrs(): PVRs? {
        return pvrs
    }

    override fun getActivePvr(): PVR? {
        return selectedPvr
    }

    override fun getDeviceList(): DeviceList? {
        return deviceList
    }

    override fun onPurchasesChanged() {
        if (irisPlatform.settings.remoteSyncEnabled) {
            val stbs = stbList
            if (stbs != null && stbs.devices != null) {
                for (device in stbs.devices) {
                    if (device is STB && !TextUtils.isEmpty(device.ipAddress)) {
                        val stb = device
                        PushChangesNotification(
                            RemoteCommandSync(
                                stb.ipAddress, stb.port, stb.id,
                                true, null, null
                            ), this
                        )
                            .start()
                    }
                }
            }
        }
    }

    /**
     * Acts only when a current device exists and the new, non-empty address differs. The device
     * object is changed in place, so the same entry inside deviceList changes too. Then it is
     * pushed through updateDevice, with a ServiceException only logged.
     */
    override fun updateDeviceIpAddress(ipAddress: String?) {
        if (currentDevice != null && !StringUtils.isEmpty(
                ipAddress
            )
        ) {
            if (!StringUtils.equals(
                    currentDevice!!.ipAddress, ipAddress
                )
            ) {
                currentDevice!!.ipAddress = ipAddress
                try {
                    updateDevice(currentDevice!!)
                } catch (e: ServiceException) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun setPollingService(updater: UnifiedPollingService) {
        // Replaces the null updater. From then on, updateModule and updateKey calls reach the
        // polling service.
        this.dataSourceUpdater = updater
    }

    /**
     * Needs a logged-in user and refreshes reachability first. An unknown deviceId throws at
     * device!!, which reaches the catch and goes to retryCommand. If a failed send gets no
     * now-playing reply from the retry, the original data is returned. A null result throws at
     * result!!, and the catch's second retry within the same 90 s window returns null.
     */
    override fun sendNowPlayingCommand(command: RemoteCommandNowPlaying?): NowPlayingCommandResponse? {
        if (command != null && userService != null && userService.isLoggedIn()) {
            try {
                updateReachability()
                val device = findDevice(command.deviceId)
                val result = dataSource.sendNowPlaying(
                    command,
                    deviceReachable,
                    device!!.hardwareId,
                    device.deviceToken
                )
                if (result == null || !result.isSuccess()) {
                    val retryResult = this.retryCommand(command)
                    if (retryResult is NowPlayingCommandResponse) return retryResult
                }
                return result!!.data as NowPlayingCommandResponse?
            } catch (t: Throwable) {
                t.printStackTrace()
                try {
                    val retryResult = this.retryCommand(command)
                    return if (retryResult is NowPlayingCommandResponse) retryResult else null
                } catch (t2: Throwable) {
                    t2.printStackTrace()
                    // Only an exception from the retry itself escapes to the caller.
                    Service.rethrow(t2)
                }
            }
        }
        return null
    }

    override fun getCurrentDevice(): Device? {
        return currentDevice
    }

    /**
     * Returns a fresh copy of stbList's entries, so callers may modify it freely.
     */
    override fun getRecentDevices(): ArrayList<Device> {
        val recentDevices: ArrayList<Device> = ArrayList()
        if (stbList != null && stbList!!.devices != null) {
            for (device in stbList!!.devices) {
                if (device is STB) {
                    recentDevices.add(device)
                }
            }
        }
        return recentDevices
    }

    /**
     * Reflects provisioned, not whether the device appears in any list.
     */
    override fun isDeviceRegistered(): Boolean {
        return this.provisioned
    }

    /**
     * Returns null with no user. If the server marks provisioning data as not cacheable, this
     * hardware's token is looked up in the response and then either stored or released. If it is
     * cacheable, provisioning is always released.
     */
    override fun validateDevice(
        hardwareId: String
    ): Result<*, *>? {
        val user = userService?.currentUser ?: return null
        val result = dataSource.fetchProvisioningDevices(user.userId)
        val shouldProvision = !(result.data as DeviceOttResponse?)?.data!!.provisioningDataCacheable
        if (shouldProvision) {
            val token = (result.data as DeviceOttResponse).data?.findDevice(
                hardwareId
            )?.provisioningToken
            if (StringUtils.isNotEmpty(token)) {
                setProvisioningToken(token)
            } else {
                releaseStb()
            }
        } else {
            releaseStb()
        }
        return result
    }

    /**
     * Fetches and applies the device list. pendingModule is pushed only if
     * the stored settings are stale, and it is consumed under the lock. 500 is posted only after a
     * list was applied. updateVersions is skipped when an exception propagates.
     */
    override fun refreshDeviceList() {
        try {
            val response = fetchDeviceList()
            if (response != null) {
                // Applied against primary storage, so saved selections are read from there.
                applyDeviceList(response, dataStorage)
                val storage = dataStorage
                synchronized(this) {
                    if (dataSource.isSettingsStale(storage) && pendingModule != null) {
                        dataSourceUpdater.updateModule(
                            "DEVICE_SETTINGS",
                            pendingModule!!
                        )
                        pendingModule = null
                    }
                }

                postNotification(ServiceNotification(this, 500))
            }
        } catch (t: Throwable) {
            t.printStackTrace()
            // Marks DEVICE_SETTINGS even though fetchDeviceList may already have done so, then
            // rethrows. updateVersions below is skipped in that case.
            dataSourceUpdater.updateKey("DEVICE_SETTINGS")
            Service.rethrow(t)
        }

        // Runs even when fetchDeviceList returned null because no user or no successful response
        // was available.
        updateVersions()
    }

    /**
     * A success, or HTTP 206 or 302, returns the response data without a retry. Otherwise
     * retryCommand runs, and if it returns null, the original data, possibly null, is returned.
     * PushChangesNotification threads also call this, so one failing sync can trigger a list
     * reload.
     */
    override fun sendRemoteCommand(command: RemoteCommand?): GenericResponse? {
        if (command != null && this.userService != null && userService.isLoggedIn()) {
            try {
                updateReachability()
                val device = findDevice(command.deviceId)
                val result = dataSource.sendRemoteCommand(
                    command,
                    deviceReachable,
                    device!!.hardwareId,
                    device.deviceToken
                )
                if (result != null && result.isSuccess()) return result.data as GenericResponse?
                if (result != null && (result.httpCode == 206 || result.httpCode == 302)) {
                    return result.data as GenericResponse?
                }
                return this.retryCommand(command) ?: return result?.data as GenericResponse?
            } catch (t: Throwable) {
                t.printStackTrace()
                try {
                    return retryCommand(command)
                } catch (t2: Throwable) {
                    t2.printStackTrace()
                    Service.rethrow(t2)
                }
            }
        }
        return null
    }

    override fun setSondaManager(sondaManager: SondaManager?) {
        this.sondaManager = sondaManager
    }

    /**
     * Unlike validateDevice, this only fetches and returns, without touching the token.
     */
    override fun retryProvisioning(): Result<*, *>? {
        val user = userService?.currentUser ?: return null
        return dataSource.fetchProvisioningDevices(user.userId)
    }

    /**
     * Pass-through to the data source.
     */
    override fun setBaseUrl(baseUrl: String) {
        dataSource.setBaseUrl(baseUrl)
    }

    /**
     * Steps in order: initialise the data source, restore the token, restore versions, apply a
     * stored list, then post 600 once. Versions and the device list fall back to localized
     * storage, and what is found there is copied into primary storage. With no list anywhere,
     * DEVICE_SETTINGS is marked on the updater.
     */
    fun restoreState() {
        val dataSource = this.dataSource
        dataSource.init()
        val storage = dataStorage
        val provisioning = storage.readStrings(1, "DeviceService.provisioning")
        if (provisioning != null && provisioning.isNotEmpty()) {
            // provisioned becomes true only for a non-empty stored token.
            provisioningToken = provisioning[0]
            provisioned = StringUtils.isNotEmpty(provisioningToken)
        }
        var versions = storage.readStrings(2, "DeviceService.versions")
        if (versions == null) {
            val localized = localizedDataStorage
            if (localized != null) {
                versions = localized.readStrings(2, "DeviceService.versions")
                // copy the stored versions over from the localized storage
                val migrated = localizedDataStorage!!.readStrings(2, "DeviceService.versions")
                if (migrated != null) {
                    storage.writeStrings("DeviceService.versions", *migrated)
                }
            }
        }
        if (versions != null) {
            appVersion = versions[0]
            platformVersion = versions[1]
        }
        var list = dataSource.loadDeviceList(storage)
        val localized = localizedDataStorage
        if (list == null && localized != null) {
            list = dataSource.loadDeviceList(localized)
            // The localized storage is passed here, so saved selections are also restored from it.
            // The raw list bytes are then copied to primary storage.
            applyDeviceList(list, localizedDataStorage!!)
            val bytes = localizedDataStorage!!.readBytes("DeviceService.devices")
            if (bytes != null) {
                storage.writeBytes("DeviceService.devices", bytes)
            }
        } else {
            applyDeviceList(list, storage)
        }
        if (list == null) {
            dataSourceUpdater.updateKey("DEVICE_SETTINGS")
        }
        // Skipped when applyDeviceList already called setProvisioningToken or releaseStb.
        if (!provisionNotified) {
            provisionNotified = true
            postNotification(ServiceNotification(this, 600))
        }
    }

    fun startPolling() {
        val tasks = backgroundTasks
        // Schedules PoolDirectConnection repeatedly with POLL_INTERVAL_SECONDS (10) and
        // PING_TIMEOUT_SECONDS (1).
        tasks!!.scheduleRepeating(PoolDirectConnection(), POLL_INTERVAL_SECONDS, PING_TIMEOUT_SECONDS)
    }

    /**
     * Only re-registers versions. It does not fetch the device list.
     */
    fun refresh() {
        updateVersions()
    }

    /**
     * Does nothing in npvrOnly mode. Otherwise it clears the token in memory and on disk and posts
     * 600. selectedStb and the device lists stay untouched.
     */
    override fun releaseStb() {
        if (AndroidIrisInterface.npvrOnly) {
            return
        }
        provisioned = false
        provisioningToken = null
        dataStorage.deleteFile("DeviceService.provisioning")
        provisionNotified = true
        postNotification(ServiceNotification(this, 600))
    }

    /**
     * Returns only the STB subset, whereas getDeviceList returns the full list.
     */
    override fun getDevices(): DeviceList? {
        return stbList
    }

    /**
     * Server and storage operations behind the service. In the commands, the ott parameter
     * receives deviceReachable, and primaryDeviceApiToken receives the target device's hardwareId.
     */
    interface DeviceDataSource : RetrofitService {
        fun fetchDeviceStatus(
            deviceId: String?,
            userId: String?
        ): Result<*, *>
        fun fetchUserDevices(userId: String?): Result<*, *>
        fun fetchDeviceList(userId: String?): Result<*, *>?
        fun fetchProvisioningDevices(userId: String?): Result<*, *>
        fun provisionSwappableDevice(
            hardwareId: String?,
            swappableHardwareKey: String?,
            proposedData: String?,
            userId: String?
        ): Result<*, *>
        fun provisionOttDevice(
            hardwareId: String?,
            proposedData: String?,
            userId: String?
        ): Result<*, *>
        fun registerDevice(
            device: Device,
            userId: String?,
            platformVersion: String?
        ): Result<*, *>
        fun updateDeviceSettings(device: Device, proposedData: String?, userId: String?): Result<*, *>
        fun sendNowPlaying(
            command: RemoteCommand,
            ott: Boolean,
            primaryDeviceApiToken: String?,
            deviceToken: String?
        ): Result<*, *>?
        fun sendRemoteCommand(
            command: RemoteCommand,
            ott: Boolean,
            primaryDeviceApiToken: String?,
            deviceToken: String?
        ): Result<*, *>?
        fun loadDeviceList(dataStorage: DataStorageService): DeviceList?
        fun isSettingsStale(dataStorage: DataStorageService): Boolean
        fun init()
    }

    /**
     * An inner class, so each scheduled run refreshes this service's deviceReachable.
     */
    inner class PoolDirectConnection : BackgroundTask() {
        override fun run() {
            updateReachability()
        }
    }

    /**
     * One thread per sync push. Exceptions from sendRemoteCommand, including those it rethrows
     * after retrying, are printed and end the thread. A null request or service makes it do
     * nothing.
     */
    class PushChangesNotification(
        val request: RemoteCommandSync?,
        val service: DeviceService?
    ) : Thread() {
        override fun run() {
            if (this.request != null && this.service != null) {
                try {
                    this.service.sendRemoteCommand(request)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * toSeconds on a value already in seconds returns it unchanged, giving 10 and 1.
     * COMMAND_CACHE_MILLIS is 90 000 ms.
     */
    companion object {
        @JvmField
        val POLL_INTERVAL_SECONDS: Int = TimeUnit.SECONDS.toSeconds(
            10
        ).toInt()
        @JvmField
        val PING_TIMEOUT_SECONDS: Int = TimeUnit.SECONDS.toSeconds(
            1
        ).toInt()
        @JvmField
        val COMMAND_CACHE_MILLIS: Long =
            TimeUnit.SECONDS.toMillis(90)
    }
}
