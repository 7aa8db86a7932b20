/*
 * Implements the recordings data source by turning model objects into request DTOs, serialising
 * them to JSON with Gson and sending them through a Retrofit service with a synchronous execute
 * call. Every request carries the shared headers map, and the login, session and profile callbacks
 * keep its Authorization and IRIS-PROFILE-ID entries current; the Authorization value is also
 * passed as its own argument. setBaseUrl must run before any request, because it is where the
 * Retrofit service is created. On success, responses go through toTvRecordResult or
 * toRecordingListResult, otherwise through toErrorResult, and any thrown exception becomes a
 * GENERIC_ERROR result that carries the throwable.
 */
package tv.mirada.iris.android.androidinterface.service

import com.google.gson.Gson
import com.google.gson.internal.bind.util.ISO8601Utils
import retrofit2.Response
import tv.mirada.iris.android.androidinterface.comms.GenericResponseDto
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.commons.toDate
import tv.mirada.iris.android.androidinterface.comms.recordings.RecordingRetrofitServiceStub
import tv.mirada.iris.android.androidinterface.comms.recordings.RecordingsError
import tv.mirada.iris.android.androidinterface.comms.recordings.RecordingsRetrofitService
import tv.mirada.iris.android.androidinterface.comms.recordings.TvRecord
import tv.mirada.iris.android.androidinterface.comms.recordings.mappers.toDeleteRequestDto
import tv.mirada.iris.android.androidinterface.comms.recordings.mappers.toRecordingEntity
import tv.mirada.iris.android.androidinterface.comms.recordings.mappers.toRequestDto
import tv.mirada.iris.android.androidinterface.comms.recordings.request.LinkedParentRecRequestDto
import tv.mirada.iris.android.androidinterface.comms.recordings.response.RecordingListResponseDto
import tv.mirada.iris.android.androidinterface.comms.recordings.response.TvRecordResponseDto
import tv.mirada.iris.android.androidinterface.model.ConflictDetection
import tv.mirada.iris.android.androidinterface.model.LinkedRecordingParent
import tv.mirada.iris.android.androidinterface.model.Recording
import tv.mirada.iris.android.androidinterface.model.RecordingEntity
import tv.mirada.iris.android.androidinterface.model.RecordingList
import tv.mirada.iris.android.androidinterface.model.ScheduledRecording
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import java.util.ArrayList
import java.util.Date
import java.util.concurrent.ConcurrentHashMap

/**
 * serviceFactory is used only in setBaseUrl, which sets its base URL and builds the Retrofit
 * service from it.
 */
class RecordingsApiClient constructor(
        private val serviceFactory: RetrofitServiceFactory
) : RecordingRepository.RecordingsDataSource {

    /**
     * Assigned only in setBaseUrl; reading it earlier throws UninitializedPropertyAccessException,
     * which each request method catches and returns as GENERIC_ERROR.
     */
    private lateinit var retrofitService: RecordingsRetrofitService

    /**
     * A ConcurrentHashMap lets the callbacks change entries while another thread reads the map for
     * a request; the whole map is handed to every Retrofit call.
     */
    private val headers = ConcurrentHashMap<String, String>()

    /**
     * Creates a new Gson instance on each call and serialises the receiver with default settings.
     */
    private inline fun <reified T : Any> T.toJson(): String = Gson().toJson(this)


    override fun createScheduledRecording(recording: ScheduledRecording): Result<RecordingsError, TvRecord> {
        return try {
            val document = recording.toRequestDto()
            val json = document.toJson()
            // The revision argument comes from the same DTO that was serialised, so the body and
            // the revision always agree.
            val response = retrofitService.updateRecording(headers, json, document.revision, headers["Authorization"])
                    .execute()
            response.toTvRecordResult()
        } catch (t: Throwable) {
            errorResult(t)
        }
    }

    override fun modifyRecordings(parents: ArrayList<LinkedRecordingParent>, deletedEntities: ArrayList<RecordingEntity>): Result<RecordingsError, TvRecord> {
        return try {
            val requestBody = parents.map { parent ->
                val parentDto = parent.toRequestDto()
                // Each parent is paired with its lastModified time formatted as ISO 8601 in UTC
                // with milliseconds, or null when it has none; the whole list is serialised as one
                // JSON array.
                LinkedParentRecRequestDto(parentDto, parent.lastModified?.let { ISO8601Utils.format(it, true) })
            }.toJson()
            // Deleted entities are sent only as their ids, in list order.
            val response = retrofitService.updateLinkedRecordingsParent(headers, requestBody, deletedEntities.map { it.id }.toMutableList(), headers["Authorization"])
                    .execute()
            response.toTvRecordResult()
        } catch (t: Throwable) {
            errorResult(t)
        }
    }

    override fun onProfileChanged(profile: Profile?) {
        // A null profile removes the header, so later requests go without it; otherwise the
        // profile id replaces any earlier value.
        if (profile == null)
            headers.remove("IRIS-PROFILE-ID")
        else
            headers["IRIS-PROFILE-ID"] = profile.id
    }

    override fun removeRecordings(entities: ArrayList<RecordingEntity>): Result<RecordingsError, TvRecord> {
        return try {
            // All entities go into one JSON array and one updateRecordings call; an empty list
            // still sends a request with an empty array.
            val requestBody = entities.map { entity ->
                entity.toRequestDto()
            }.toJson()
            val response = retrofitService.updateRecordings(headers, requestBody, headers["Authorization"])
                    .execute()
            response.toTvRecordResult()
        } catch (t: Throwable) {
            errorResult(t)
        }
    }

    override fun editScheduledRecording(recording: ScheduledRecording): Result<RecordingsError, TvRecord> {
        return try {
            val requestBody = recording.toRequestDto().toJson()
            // Sent through the service's createScheduledRecording call, with no revision argument.
            val response = retrofitService.createScheduledRecording(headers, requestBody, headers["Authorization"])
                    .execute()
            response.toTvRecordResult()
        } catch (t: Throwable) {
            errorResult(t)
        }
    }

    override fun deleteRecordingEntity(entity: RecordingEntity): Result<RecordingsError, TvRecord> {
        return try {
            val document = entity.toRequestDto()
            val requestBody = document.toJson()
            // Builds the same kind of request as createScheduledRecording and protectRecording:
            // the serialised DTO goes through updateRecording with the DTO's revision.
            val response = retrofitService.updateRecording(headers, requestBody, document.revision, headers["Authorization"])
                    .execute()
            response.toTvRecordResult()
        } catch (t: Throwable) {
            errorResult(t)
        }
    }

    override fun deleteRecordings(entities: ArrayList<RecordingEntity>): Result<RecordingsError, TvRecord> {
        return try {
            // Each entity is mapped with toDeleteRequestDto(true), while cancelRecordings passes
            // null, and the array goes through one deleteLinkedRecordingParents call.
            val requestBody = entities.map { parent ->
                parent.toDeleteRequestDto(true)
            }.toJson()
            val response = retrofitService.deleteLinkedRecordingParents(headers, requestBody, headers["Authorization"])
                    .execute()
            response.toTvRecordResult()
        } catch (t: Throwable) {
            errorResult(t)
        }
    }

    override fun linkRecordingsToParent(entity: LinkedRecordingParent, deletedEntities: ArrayList<RecordingEntity>): Result<RecordingsError, TvRecord> {
        return try {
            val document = entity.toRequestDto()
            val requestBody = document.toJson()
            // Sends the parent's revision, the ids of deletedEntities and the serialised parent in
            // one updateLinkedRecordingParent call.
            val response = retrofitService.updateLinkedRecordingParent(
                    headers, document.revision, deletedEntities.map { it.id }.toMutableList(), requestBody, headers["Authorization"])
                    .execute()
            response.toTvRecordResult()
        } catch (t: Throwable) {
            errorResult(t)
        }
    }

    override fun unlinkRecordings(parent: LinkedRecordingParent, deletedEntities: ArrayList<RecordingEntity>): Result<RecordingsError, TvRecord> {
        return try {
            val document = parent.toRequestDto()
            val requestBody = document.toJson()
            // Builds exactly the same request as linkRecordingsToParent, from the given parent.
            val response = retrofitService.updateLinkedRecordingParent(
                    headers, document.revision, deletedEntities.map { it.id }.toMutableList(), requestBody, headers["Authorization"])
                    .execute()
            response.toTvRecordResult()
        } catch (t: Throwable) {
            errorResult(t)
        }
    }

    override fun onUserLoggedIn(user: User) {
        // A user without a token stores an empty Authorization value rather than removing the
        // header.
        headers["Authorization"] = user.token ?: ""
    }

    override fun setBaseUrl(baseUrl: String) {
        serviceFactory.baseUrl = baseUrl
        // Changing the base URL rebuilds the service. If createService returns null,
        // RecordingRetrofitServiceStub is used instead, so later calls still have a service.
        retrofitService = serviceFactory.createService() as RecordingsRetrofitService? ?: RecordingRetrofitServiceStub()
    }

    override fun cancelScheduledRecording(scheduledRecording: ScheduledRecording): Result<RecordingsError, TvRecord> {
        return try {
            val document = scheduledRecording.toRequestDto()
            // The DTO must have both id and revision; if either is null, the !! throws, the catch
            // turns it into GENERIC_ERROR and no request is sent.
            val response = retrofitService.deleteRecording(headers, document.id!!, document.revision!!, headers["Authorization"])
                    .execute()
            response.toTvRecordResult()
        } catch (t: Throwable) {
            errorResult(t)
        }
    }

    override fun cancelRecordings(entities: ArrayList<RecordingEntity>): Result<RecordingsError, TvRecord> {
        return try {
            // Each entity becomes a delete DTO with a null flag, and the array goes through one
            // deleteRecordings call.
            val requestBody = entities.map { entity ->
                entity.toDeleteRequestDto(null)
            }.toJson()
            val response = retrofitService.deleteRecordings(headers, requestBody, headers["Authorization"])
                    .execute()
            response.toTvRecordResult()
        } catch (t: Throwable) {
            errorResult(t)
        }
    }

    override fun deleteRecording(recording: Recording): Result<RecordingsError, TvRecord> {
        return try {
            val document = recording.toRequestDto()
            // As in cancelScheduledRecording, a null id or revision ends in GENERIC_ERROR before
            // any request.
            val response = retrofitService.deleteRecording(headers, document.id!!, document.revision!!, headers["Authorization"])
                    .execute()
            response.toTvRecordResult()
        } catch (t: Throwable) {
            errorResult(t)
        }
    }

    override fun deleteRecordingsBefore(date: Date?): Result<RecordingsError, RecordingList> {
        return try {
            // With no date, the second argument is false and no date is sent. With a date, the
            // second argument is null and the date is sent as ISO 8601 UTC with milliseconds. The
            // answer is read as a RecordingList.
            val response = retrofitService.getAllRecordings(
                    headers,
                    if (date == null) false else null,
                    date?.let { ISO8601Utils.format(it, true) },
                    headers["Authorization"]
            ).execute()
            response.toRecordingListResult()
        } catch (t: Throwable) {
            errorResult(t)
        }
    }

    override fun protectRecording(recording: Recording): Result<RecordingsError, TvRecord> {
        return try {
            val document = recording.toRequestDto()
            val requestBody = document.toJson()
            val response = retrofitService.updateRecording(headers, requestBody, document.revision, headers["Authorization"])
                    .execute()
            response.toTvRecordResult()
        } catch (t: Throwable) {
            errorResult(t)
        }
    }

    override fun deleteRecordingParent(entity: LinkedRecordingParent): Result<RecordingsError, TvRecord> {
        return try {
            val document = entity.toRequestDto()
            val requestBody = document.toJson()
            // Sends the serialised parent through createLinkedRecordingParent with no revision
            // argument.
            val response = retrofitService.createLinkedRecordingParent(headers, requestBody, headers["Authorization"])
                    .execute()
            response.toTvRecordResult()
        } catch (t: Throwable) {
            errorResult(t)
        }
    }

    override fun deleteLinkedRecordingParent(parent: LinkedRecordingParent): Result<RecordingsError, TvRecord> {
        return try {
            val document = parent.toRequestDto()
            // Passes true as the fourth argument next to the id and revision; a null id or
            // revision ends in GENERIC_ERROR before any request.
            val response = retrofitService.deleteLinkedRecordingParent(headers, document.id!!, document.revision!!, true, headers["Authorization"])
                    .execute()
            response.toTvRecordResult()
        } catch (t: Throwable) {
            errorResult(t)
        }
    }

    override fun getConflictParticipants(recordingEntity: RecordingEntity): Result<RecordingsError, RecordingList> {
        return try {
            // Asks for the conflict participants of this entity's id with the flag set to true,
            // and reads the answer as a RecordingList.
            val response = retrofitService.getRecordingConflictParticipants(headers, true, recordingEntity.id, headers["Authorization"])
                    .execute()
            response.toRecordingListResult()
        } catch (t: Throwable) {
            errorResult(t)
        }
    }

    override fun onUserSessionRemoved() {
        // Only the Authorization entry is cleared; a profile id set by onProfileChanged stays in
        // the map.
        headers.remove("Authorization")
    }

    /**
     * On a 2xx response the body must be a TvRecordResponseDto; any other type throws
     * ClassCastException, which the calling method catches. A code that RecordingsError.fromCode
     * knows gives a result with both codes at -1 and that error. A null body gives GENERIC_ERROR
     * with the HTTP status. Otherwise the body becomes a TvRecord. Non-2xx responses go to
     * toErrorResult.
     */
    private fun Response<*>.toTvRecordResult(): Result<RecordingsError, TvRecord> {
        return if (isSuccessful) {
            body()
                    ?.let { it as TvRecordResponseDto }
                    ?.let { documentBody ->
                        RecordingsError.fromCode(documentBody.error)
                                ?.let { error -> Result<RecordingsError, TvRecord>(-1, -1, error, null, null) }
                                ?: run {
                                    // Each recording is mapped with its position as index and null
                                    // results are dropped. Only ScheduledRecording items are kept,
                                    // and the fold copies them into an ArrayList. A null
                                    // recordings() gives an empty list.
                                    val conflicts: ArrayList<ScheduledRecording> = documentBody.recordings()
                                            ?.mapIndexedNotNull { index, recordingResponseDto -> recordingResponseDto.toRecordingEntity(index) }
                                            ?.filterIsInstance<ScheduledRecording>()
                                            ?.fold(arrayListOf())
                                            { list, item ->
                                                list.add(item)
                                                list
                                            }
                                            ?: arrayListOf()
                                    // Whether conflictIds() is non-null decides if a
                                    // ConflictDetection exists; when it does, it holds the
                                    // conflicts list built above, which may be empty.
                                    val conflictDetection = documentBody.conflictIds()
                                            ?.let {
                                                ConflictDetection(conflicts)
                                            }
                                    // A non-numeric id throws NumberFormatException, which reaches
                                    // the calling method's catch and becomes GENERIC_ERROR; a null
                                    // id gives a null TvRecord id.
                                    val id = documentBody.id()?.toLong()
                                    val revision = documentBody.lastModified().toDate()

                                    Result<RecordingsError, TvRecord>(
                                            null, TvRecord(id, revision, conflictDetection)
                                    )
                                }
                    }
                    ?: Result<RecordingsError, TvRecord>(code(), -1, RecordingsError.GENERIC_ERROR, null, null)
        } else {
            this.toErrorResult<TvRecord>()
        }
    }

    /**
     * Follows the same order of checks as toTvRecordResult, but the body must be a
     * RecordingListResponseDto, and every recording, mapped with its index, goes into the
     * RecordingList without type filtering.
     */
    private fun Response<*>.toRecordingListResult(): Result<RecordingsError, RecordingList> {
        return if (isSuccessful) {
            body()
                    ?.let { it as RecordingListResponseDto }
                    ?.let { documentBody ->
                        RecordingsError.fromCode(documentBody.error)
                                ?.let { error -> Result<RecordingsError, RecordingList>(-1, -1, error, null, null) }
                                ?: run {
                                    val entities = documentBody.recordings().mapIndexed { index, recordingResponseDto -> recordingResponseDto.toRecordingEntity(index) }

                                    Result<RecordingsError, RecordingList>(
                                            null, RecordingList(ArrayList(entities))
                                    )
                                }
                    }
                    ?: Result<RecordingsError, RecordingList>(code(), -1, RecordingsError.GENERIC_ERROR, null, null)
        } else {
            this.toErrorResult<RecordingList>()
        }
    }

    /**
     * Maps the HTTP status to an error type, then tries to read a GenericResponseDto from the
     * error body. Example: a 404 whose body holds a code that RecordingsError.fromCode knows
     * yields that type; an unknown code, or a body that fails to parse, yields NOT_FOUND. The
     * result still carries the parsed code. A status with no case, such as 418, maps to
     * GENERIC_ERROR.
     */
    private fun <T> Response<*>.toErrorResult(): Result<RecordingsError, T> {
        val httpErrorType = when (this.code()) {
            200 -> null
            400 -> RecordingsError.BAD_REQUEST
            401 -> RecordingsError.UNAUTHORIZED
            403 -> RecordingsError.FORBIDDEN
            404 -> RecordingsError.NOT_FOUND
            500 -> RecordingsError.INTERNAL_SERVER_ERROR
            503 -> RecordingsError.SERVER_THROTTLING
            else -> RecordingsError.GENERIC_ERROR
        }

        var errorCode: Short = -1
        errorBody()?.let {
            try {
                // string() reads the whole error body at once, so the body cannot be read again
                // afterwards.
                errorCode = Gson().fromJson(it.string() ?: "", GenericResponseDto::class.java).error
            } catch (t: Throwable) {
                // an unreadable error body keeps the HTTP status mapping
            }
        }

        // a known error code from the body, if any, takes precedence over the HTTP status
        val errorType = if (errorCode.toInt() != -1) RecordingsError.fromCode(errorCode) ?: httpErrorType else httpErrorType

        return Result(code(), errorCode, errorType, null, null)
    }

    /**
     * Used by every request method's catch: the status and error code are -1, the type is
     * GENERIC_ERROR, and the throwable is passed along.
     */
    private fun <T> errorResult(t: Throwable): Result<RecordingsError, T> = Result(-1, -1, RecordingsError.GENERIC_ERROR, null, t)
}
