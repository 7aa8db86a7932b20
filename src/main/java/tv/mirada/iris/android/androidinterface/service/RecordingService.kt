/*
 * RecordingService keeps an in-memory list of the user's recordings and carries out recording
 * changes through a data source. At start the list is loaded from the serializer. A later refresh,
 * queued on the executor, saves a new list and replaces the cached one. Most change methods pass
 * the data source a clone of the entity with protected and pending flags set, then queue a
 * refresh. On success they also refresh the device list and send a recordings-changed message for
 * the entity's device. Readers only filter the cached list. A user-service notification of type
 * 400 wipes both the cached and the persisted copy.
 */
package tv.mirada.iris.android.androidinterface.service

import java.util.concurrent.Executor
import java.util.concurrent.ScheduledThreadPoolExecutor
import tv.mirada.iris.android.androidcomponents.localnetwork.LocalNetworkDeviceRecordingsUpdater
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.recordings.RecordingsError
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.EventScheduledRecording
import tv.mirada.iris.android.androidinterface.model.LinkedRecordingParent
import tv.mirada.iris.android.androidinterface.model.ManualScheduledRecording
import tv.mirada.iris.android.androidinterface.model.Module
import tv.mirada.iris.android.androidinterface.model.Recording
import tv.mirada.iris.android.androidinterface.model.RecordingEntity
import tv.mirada.iris.android.androidinterface.model.RecordingList
import tv.mirada.iris.android.androidinterface.model.ScheduledRecording
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.androidinterface.service.serialization.RecordingSerializer
import unnamed.RecordingRefreshTask

class RecordingService (
    recordingsApiClient: RecordingsApiClient,
    private val serializer: RecordingSerializer,
    private val userService: UserService,
    private val deviceRepository : DeviceRepository,
    executor: ScheduledThreadPoolExecutor
) : Service("RecordingService"),
    RecordingRepository, RetrofitService, UserSessionBasedService, ServiceListener,
    DataSourceObserver {

    /**
     * Every remote operation and session event goes through the API client, seen here as a
     * RecordingsDataSource.
     */
    private val dataSource: RecordingRepository.RecordingsDataSource = recordingsApiClient
    /**
     * Kept as a plain Executor, so scheduleRefresh can only hand tasks over with execute. Tasks
     * therefore run as soon as a thread is free, never after a delay.
     */
    private val executor: Executor = executor
    /**
     * Starts as a NullDataSourceUpdater, so clearData can call updateKey before setPollingService
     * has run.
     */
    private var dataSourceUpdater: DataSourceUpdater<*> = NullDataSourceUpdater<Any>()
    /**
     * Holds the last Module received under RECORDING_LIST_KEY in update.
     */
    private var recordingModule: Module? = null
    /**
     * Stays null until setLocalNetworkUpdater runs. Until then notifyRecordingsChanged sends
     * nothing.
     */
    private var recordingsChangedMessageSender: RecordingRepository.RecordingsChangedMessageSender? =
        null

    override fun onProfileChanged(profile: Profile) {
        dataSource.onProfileChanged(profile)
    }

    /**
     * Registering here is what lets onNotification see the user service's notifications, including
     * the type 400 that clears the data.
     */
    override fun init() {
        userService.addListener(this)
    }

    /**
     * Volatile because getAllRecordings and the finders read this field without taking the
     * lock that loadFromCache and clearData hold.
     */
    @Volatile
    private var cachedRecordings : RecordingList? = null

    /**
     * Matches the value of RECORDING_LIST_KEY, which is the key update looks up in the modules it
     * receives.
     */
    override fun getSubscribedKeys(): Set<String>
        = setOf("RECORDING_LIST")


    companion object {
        const val RECORDING_LIST_KEY = "RECORDING_LIST"
        // The serializer key for the persisted list. It is separate from RECORDING_LIST_KEY, which
        // is used only with the updater and for modules.
        private const val RECORDING_LIST_KEY_RETROFIT = "RecordingRetrofitService.RecordingsList-retrofit"
    }

    @Synchronized
    override fun loadFromCache() {
        // The serializer returns an untyped value. If nothing is stored it returns null, the cache
        // stays null and no notification is posted.
        cachedRecordings = serializer.load(RECORDING_LIST_KEY_RETROFIT) as RecordingList?
        cachedRecordings?.let {
            postNotification(ServiceNotification(this, 100))
        }
    }

    @Synchronized
    override fun clearData() {
        serializer.delete(RECORDING_LIST_KEY_RETROFIT)
        // The updater is told about the key while the lock is still held, before the cache is
        // dropped.
        dataSourceUpdater.updateKey(RECORDING_LIST_KEY)
        cachedRecordings = null
    }

    @Synchronized
    fun scheduleRefresh(force: Boolean) {
        // Each call queues its own RecordingRefreshTask, so a burst of changes can queue several
        // refreshes. The lock only covers the hand-off to the executor.
        executor.execute(RecordingRefreshTask(1, this, force))
    }

    /**
     * Fetches the user's recordings (RecordingRefreshTask runs this on the executor), keeps them
     * as the cached list, persists them under the key loadFromCache reads at the next start, and
     * tells the listeners (code 100). A failed fetch keeps the list held before.
     */
    fun refreshRecordings() {
        // If the call fails or has no data, the method returns here. The cached list, the
        // persisted copy and the listeners are then left untouched.
        val fetched = dataSource.deleteRecordingsBefore(null).takeIf { it.isSuccess() }?.data ?: return
        // Saving and assigning under the same lock as clearData stops a clear from falling between
        // the two steps. Otherwise the persisted list and the cache could disagree.
        synchronized(this) {
            serializer.save(fetched, RECORDING_LIST_KEY_RETROFIT)
            cachedRecordings = fetched
        }
        // Posted outside the lock, so listeners that call back into synchronized methods cannot
        // deadlock on this instance.
        postNotification(ServiceNotification(this, 100))
    }

    override fun getAllRecordings(): RecordingList {
        // Callers never get null here, but the list's recordings field may still be null, which is
        // why the finders use safe calls.
        return cachedRecordings ?: RecordingList()
    }

    override fun setBaseUrl(baseUrl: String) {
        dataSource.setBaseUrl(baseUrl)
    }

    /**
     * With recordingListId 7, only Recording entries whose parentId is 7 are returned. Scheduled
     * recordings and parents are skipped even if they match.
     */
    fun findRecordingsByParentId(recordingListId: Long): List<Recording> {
        return getAllRecordings().recordings
            ?.filterIsInstance<Recording>()
            ?.filter{ it.parentId == recordingListId }
            .orEmpty()
    }

    override fun setRecordingProtected(
        recording: Recording,
        protect: Boolean,
    ): Result<RecordingsError, *> {
        // The clone keeps the caller's object unchanged. Only the copy sent to the data source
        // carries the new protected flag and the pending mark.
        return (recording.clone() as Recording).let {
            it.isProtected = protect
            it.pending = true
            dataSource.protectRecording(it)
        }.also { result ->
            scheduleRefresh(true)
            // A forced refresh is queued whatever the outcome. The recordings-changed message goes
            // out only on success, and this path does not refresh the device list.
            if (result.isSuccess()) {
                notifyRecordingsChanged(recording.deviceId)
            }
        }.also {
            // Listeners get code 100 after every call, even a failed one.
            postNotification(ServiceNotification(this, 100))
        }
    }

    override fun cancelRecordings(recordings: ArrayList<RecordingEntity>): Result<RecordingsError, *> {
        return dataSource.cancelRecordings(recordings).also {
            scheduleRefresh(false)
            if (it.isSuccess()) {
                updateDeviceRepository()
                // Only the first entry's device gets the message, so a successful call expects at
                // least one entry.
                notifyRecordingsChanged(recordings[0].deviceId)
            }
        }
    }

    override fun scheduleRecordingForEvent(event: Event, deviceId: String): Result<RecordingsError, *> {
        // The event recording is created with recordingEnabled false on the given device.
        return dataSource.editScheduledRecording(EventScheduledRecording().apply {
            this.event = event
            this.recordingEnabled = false
            this.deviceId = deviceId
            // Int.MIN_VALUE marks a missing setting. For example, a stored 120 gives 120, while a
            // missing key gives null, so no padding is sent.
            this.preRecordingTime = userService?.currentUser?.subscriber?.settings()
                ?.optInt("PVR/preRecordingTime", Int.MIN_VALUE)
                ?.takeIf { it != Int.MIN_VALUE }
            this.postRecordingTime = userService?.currentUser?.subscriber?.settings()
                ?.optInt("PVR/postRecordingTime", Int.MIN_VALUE)
                ?.takeIf { it != Int.MIN_VALUE }
        }).also {
            scheduleRefresh(false)
            if (it.isSuccess()) {
                updateDeviceRepository()
                notifyRecordingsChanged(deviceId)
            }
        }
    }


    /**
     * Joins two lists: past recordings of the event, then EventScheduledRecordings whose event id
     * matches. A null deviceId accepts any device.
     */
    override fun queryRecordings(eventId: String?, deviceId: String?): List<RecordingEntity> {
        return (findRecordingsByEventId(eventId, deviceId) +
                getAllRecordings().recordings.orEmpty()
                    .filterIsInstance<EventScheduledRecording>()
                    .filter {
                        it.event.id == eventId && (deviceId == null || deviceId == it.deviceId)
                    }
                )
    }


    fun findRecordingsByEventId(eventId: String?, deviceId: String?): List<Recording> {
        return getAllRecordings().recordings.orEmpty().filterIsInstance<Recording>()
            .filter {
                // hasEvent is checked first, so recordings without an event never match, even when
                // eventId is null.
                it.hasEvent() && it.eventId == eventId && (deviceId == null || deviceId == it.deviceId)
            }
    }

    override fun findLinkedRecordingParent(contentId: String, deviceId: String?) : LinkedRecordingParent? {
        // Only active parents are considered here.
        return findLinkedRecordingParentByContentId(contentId, deviceId,true)
    }

    fun findLinkedRecordingParentByContentId(
        contentId: String, deviceId: String?, onlyActives: Boolean
    ) : LinkedRecordingParent? {
        // The inactive ones are filtered out before the search, and the first match in cached-list
        // order wins.
        return getAllRecordings().recordings?.filterIsInstance<LinkedRecordingParent>()
            ?.filter { !onlyActives || it.isActive }
            ?.firstOrNull {
                it.contentId == contentId &&
                        (deviceId == null || it.deviceId == deviceId)
            }
    }
    override fun onNotification(notification: ServiceNotification) {
        // Notifications from any other service are ignored.
        if (notification.service == userService) {
            when (notification.type) {
                // Only type 400 has an effect: it clears the cache, the persisted list and the
                // updater key.
                400 -> {
                    clearData()
                }
            }
        }
    }

    override fun onUserSessionRemoved() {
        dataSource.onUserSessionRemoved()
    }

    override fun update(updatedModules: Map<*, *>) {
        // If the map has no entry for the key, nothing is stored and no refresh is queued.
        val module = updatedModules[RECORDING_LIST_KEY] as Module?
        if (module != null) {
            this.recordingModule = module
            // A module update queues a non-forced refresh.
            scheduleRefresh(false)

        }
    }

    override fun setLocalNetworkUpdater(updater: LocalNetworkDeviceRecordingsUpdater) {
        // The local-network updater is the object that sends every recordings-changed message.
        recordingsChangedMessageSender = updater
    }

    override fun onUserLoggedIn(user: User) {
        dataSource.onUserLoggedIn(user)
    }

    override fun linkRecordings(
        parent: LinkedRecordingParent,
        recordings: ArrayList<RecordingEntity>,
        protect: Boolean
    ): Result<RecordingsError, *> {
        // Same clone pattern as setRecordingProtected: the caller's parent keeps its flags, while
        // the copy is sent with the protect value and pending set.
        return (parent.clone() as LinkedRecordingParent).let {
            it.isProtected = protect
            it.pending = true
            dataSource.linkRecordingsToParent(it, recordings)
        }.also { result ->
            scheduleRefresh(true)
            if (result.isSuccess()) {
                updateDeviceRepository()
                notifyRecordingsChanged(parent.deviceId)
            }
        }
    }

    /**
     * Matches on contentId, returning every Recording with that content on any device.
     */
    override fun getRecordingsById(contentId: String): List<Recording> {
        return getAllRecordings().recordings?.filterIsInstance<Recording>()
            ?.filter { it.contentId == contentId }
            .orEmpty()
    }

    private fun updateRecordingEntity(
        recordingEntity: RecordingEntity,
    ): Result<RecordingsError, *> {
        // Both addScheduledRecording and cancelRecording route here, and both end in
        // deleteRecordingEntity. Any other entity type gets UNSUPPORTED_OPERATION without a
        // data-source call or a refresh.
        return when (recordingEntity) {
            is ScheduledRecording,
            is Recording -> (recordingEntity.clone() as RecordingEntity).let {
                // Only a Recording is flagged as pending
                if (it is Recording) {
                    it.pending = true
                }
                dataSource.deleteRecordingEntity(it)
            }.also { result ->
                scheduleRefresh(true)
                if (result.isSuccess()) {
                    updateDeviceRepository()
                    notifyRecordingsChanged(recordingEntity.deviceId)
                }
            }

            else -> Result(RecordingsError.UNSUPPORTED_OPERATION, null)
        }

    }

    override fun cancelScheduledRecording(scheduledRecording: ScheduledRecording): Result<RecordingsError, *> {
        return dataSource.cancelScheduledRecording(scheduledRecording).also { result ->
            scheduleRefresh(false)
            if (result.isSuccess()) {
                updateDeviceRepository()
                notifyRecordingsChanged(scheduledRecording.deviceId)
            }
        }
    }

    override fun cancelRecording(recording: Recording): Result<RecordingsError, *> {
        return updateRecordingEntity(recording)
    }

    override fun unlinkRecordings(
        parent: LinkedRecordingParent,
        entitiesToUnlink: ArrayList<RecordingEntity>
    ): Result<RecordingsError, *> {
        // If it's not active - unlink pending scheduled recordings from the server then
        if (!parent.isActive) {
            // Only used when the parent is inactive: its ScheduledRecording children are cancelled
            // before the unlink.
            val scheduledRecordings =
                parent.linkedRecordings.filterIsInstance<ScheduledRecording>() as ArrayList<RecordingEntity>
            if (scheduledRecordings.isNotEmpty()) {
                // The result of this cancel is not checked. The caller gets only the result of
                // unlinkRecordings.
                dataSource.cancelRecordings(scheduledRecordings)
            }
        }

        // Here the success handling runs before the refresh is queued, the reverse of the other
        // change methods.
        return dataSource.unlinkRecordings(parent, entitiesToUnlink).also { result ->
            if (result.isSuccess()) {
                updateDeviceRepository()
                notifyRecordingsChanged(parent.deviceId)
            }
        }.also {
            scheduleRefresh(false)
        }
    }

    override fun updateScheduledRecording(
        recording: ScheduledRecording,
        protect: Boolean
    ): Result<RecordingsError, *> {
        // The clone is sent with the new protected flag but without a pending mark, and the device
        // list is not refreshed.
        return dataSource.createScheduledRecording((recording.clone() as ScheduledRecording).let {
            it.isProtected = protect
            it
        }).also { result ->
            scheduleRefresh(true)
            if (result.isSuccess()) {
                notifyRecordingsChanged(recording.deviceId)
            }
        }
    }

    override fun addScheduledRecording(scheduledRecording: ScheduledRecording): Result<RecordingsError, *> {
        return updateRecordingEntity(scheduledRecording)

    }

    override fun scheduleManualRecording(
        manualRecord: ManualScheduledRecording,
        deviceID: String
    ): Result<RecordingsError, *> {
        // The caller's object itself gets the device id; no clone is made.
        manualRecord.deviceId = deviceID
        return dataSource.editScheduledRecording(
            manualRecord
        ).also { result ->
            scheduleRefresh(false)
            if (result.isSuccess()) {
                updateDeviceRepository()
                notifyRecordingsChanged(deviceID)
            }
        }
    }

    override fun updateRecordings(
        parentRecordings: ArrayList<LinkedRecordingParent>,
        recordings: ArrayList<RecordingEntity>,
        protect: Boolean
    ): Result<RecordingsError, *> {
        // Each parent is cloned with the protect value and pending set. The plain recordings are
        // passed through unchanged.
        val parents =
            parentRecordings
                .map { (it.clone() as LinkedRecordingParent).let { it.isProtected = protect; it.pending = true; it } }
        return dataSource.modifyRecordings(ArrayList(parents), recordings).also { result ->
            scheduleRefresh(true)
            if (result.isSuccess()) {
                // Only the first parent's device gets the message.
                notifyRecordingsChanged(parentRecordings[0].deviceId)
            }
        }
    }

    private fun notifyRecordingsChanged(deviceId: String) {
        recordingsChangedMessageSender?.sendMessage(deviceId)
    }

    override fun deleteRecordingsAndFiles(
        recordings: ArrayList<RecordingEntity>,
        protect: Boolean
    ): Result<RecordingsError, *> {
        // For example, input [Recording, ScheduledRecording] gives two clones that both carry the
        // protect value, but only the Recording clone is marked pending.
        val recordingsCopy = ArrayList<RecordingEntity>(recordings.size)
        recordings.forEach {
            val newEntity = (it.clone() as RecordingEntity).apply {
                isProtected = protect
                if (this is Recording) {
                    this.pending = true
                }
            }
            recordingsCopy.add(newEntity)
        }
        return dataSource.deleteRecordings(recordingsCopy).also { result ->
            scheduleRefresh(true)
            if (result.isSuccess()) {
                // Only the first entry's device gets the message.
                notifyRecordingsChanged(recordings[0].deviceId)
            }
        }
    }

    override fun deleteRecording(recording: Recording): Result<RecordingsError, *> {
        return dataSource.deleteRecording(recording).also {
            scheduleRefresh(false)
            if (it.isSuccess()) {
                updateDeviceRepository()
                notifyRecordingsChanged(recording.deviceId)
            }
        }
    }

    override fun removeRecording(recordingEntity: RecordingEntity): Result<RecordingsError, *> {
        // Unlike its neighbours, this path queues no refresh, refreshes no device list and sends
        // no message.
        return dataSource.deleteRecordingEntity(recordingEntity)
    }

    override fun removeRecordings(recordings: ArrayList<RecordingEntity>): Result<RecordingsError, *> {
        return dataSource.removeRecordings(recordings).also {
            scheduleRefresh(false)
            if (it.isSuccess()) {
                updateDeviceRepository()
                notifyRecordingsChanged(recordings[0].deviceId)
            }
        }
    }

    override fun renameLinkedRecordingParent(
        parent: LinkedRecordingParent,
        localName: String
    ): Result<RecordingsError, *> {
        // The parent is sent again under its new name; its linked recordings stay.
        return (parent.clone() as LinkedRecordingParent).let {
            it.name = localName
            // The empty list means the parent is sent under its new name with no recordings added.
            dataSource.linkRecordingsToParent(it, ArrayList())
        }.also {
            scheduleRefresh(false)
            if (it.isSuccess()) {
                updateDeviceRepository()
                notifyRecordingsChanged(parent.deviceId)
            }
        }
    }

    override fun unlinkRecordingParent(parent: LinkedRecordingParent): Result<RecordingsError, *> {
        return dataSource.deleteRecordingParent(parent).also {
            scheduleRefresh(false)
            if (it.isSuccess()) {
                updateDeviceRepository()
                notifyRecordingsChanged(parent.deviceId)
            }
        }
    }

    override fun setPollingService(updater: UnifiedPollingService) {
        // Replaces the initial NullDataSourceUpdater, so later clearData calls reach the real
        // updater.
        this.dataSourceUpdater = updater
    }

    override fun getLinkedParentOf(recordingEntity: RecordingEntity): LinkedRecordingParent? {
        // Only Recording and ScheduledRecording carry a parentId. Any other entity, or a null
        // parentId, returns null.
        val listId = when (recordingEntity) {
            is Recording -> recordingEntity.parentId
            is ScheduledRecording -> recordingEntity.parentId
            else -> null
        }
        return listId?.let {
            // A RecordingList built from parents alone means findById can only match a
            // LinkedRecordingParent. The safe cast still turns any other result into null.
            val list = getAllRecordings().recordings.filterIsInstance<LinkedRecordingParent>()
            RecordingList(list.toMutableList()).findById(it)
        } as? LinkedRecordingParent
    }

    override fun filterRecordingList(recordings: List<RecordingEntity>): List<RecordingEntity> {
        // Null recordings give an empty list. ScheduledRecordings are never returned, only Recording and
        // LinkedRecordingParent entries.
        return if (recordings == null) emptyList() else (getAllRecordings().recordings?.filter {
            // Entries are matched by id and come out in cached-list order. For example, a cache
            // [Recording 1, Scheduled 2, Parent 3] with input ids {1, 2} gives [Recording 1].
            it is Recording || it is LinkedRecordingParent
        }?.filter { recordings.map { it.id }.contains(it.id) }?.toMutableList() ?: emptyList())
    }

    fun updateDeviceRepository() {
        // A ServiceException is printed and swallowed, so a failing refresh never changes the Result
        // the caller already has.
        try {
            // Called only after a successful change, so the device list reflects the new
            // recordings.
            deviceRepository.refreshDeviceList()
        } catch (e: ServiceException) {
            e.printStackTrace()
        }
    }
}
