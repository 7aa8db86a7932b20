package tv.mirada.iris.android.androidinterface.comms.recordings

import retrofit2.Call
import tv.mirada.iris.android.androidinterface.comms.recordings.response.RecordingListResponseDto
import tv.mirada.iris.android.androidinterface.comms.recordings.response.TvRecordResponseDto

class RecordingRetrofitServiceStub : RecordingsRetrofitService {
    /**
     * Although it takes a nullable Long recId and a filter flag, it throws before reading either.
     */
    override fun getRecordingConflictParticipants(
        headers: MutableMap<String, String>,
        fieldsAsFilter: Boolean,
        recId: Long?,
        includeRelatedFields: String?
    ): Call<RecordingListResponseDto> {
        TODO("Not yet implemented")
    }

    override fun createScheduledRecording(
        headers: MutableMap<String, String>,
        recordingsRequest: String,
        includeRelatedFields: String?
    ): Call<TvRecordResponseDto> {
        TODO("Not yet implemented")
    }

    override fun updateRecording(
        headers: MutableMap<String, String>,
        recordingsRequest: String,
        includeRelatedFields: String?,
        confirmBookingConflict: String?
    ): Call<TvRecordResponseDto> {
        TODO("Not yet implemented")
    }

    /**
     * Unlike updateRecording, it takes no includeRelatedFields argument, and its requests arrive
     * as a single String.
     */
    override fun updateRecordings(
        headers: MutableMap<String, String>,
        lstRecordingsRequests: String,
        confirmBookingConflict: String?
    ): Call<TvRecordResponseDto> {
        TODO("Not yet implemented")
    }

    /**
     * The single delete takes a Long id plus a lastModified String, whereas deleteRecordings below
     * takes its ids as one String.
     */
    override fun deleteRecording(
        headers: MutableMap<String, String>,
        rec: Long,
        lastModified: String,
        includeRelatedFields: String?
    ): Call<TvRecordResponseDto> {
        TODO("Not yet implemented")
    }

    override fun deleteRecordings(
        headers: MutableMap<String, String>,
        rec: String,
        includeRelatedFields: String?
    ): Call<TvRecordResponseDto> {
        TODO("Not yet implemented")
    }

    override fun getAllRecordings(
        headers: MutableMap<String, String>,
        fieldsAsFilter: Boolean?,
        loadAllPlayables: String?,
        recId: String?
    ): Call<RecordingListResponseDto> {
        TODO("Not yet implemented")
    }

    override fun createLinkedRecordingParent(
        headers: MutableMap<String, String>,
        link: String,
        includeRelatedFields: String?
    ): Call<TvRecordResponseDto> {
        TODO("Not yet implemented")
    }

    /**
     * Takes deleteEntire as a Boolean, while the plural deleteLinkedRecordingParents takes it as a
     * nullable String.
     */
    override fun deleteLinkedRecordingParent(
        headers: MutableMap<String, String>,
        recId: Long,
        lastModified: String,
        deleteEntire: Boolean,
        includeRelatedFields: String?
    ): Call<TvRecordResponseDto> {
        TODO("Not yet implemented")
    }

    override fun updateLinkedRecordingParent(
        headers: MutableMap<String, String>,
        ifMatch: String?,
        confirmedRecords: MutableList<Long?>?,
        link: String,
        includeRelatedFields: String?
    ): Call<TvRecordResponseDto> {
        TODO("Not yet implemented")
    }

    override fun deleteLinkedRecordingParents(
        headers: MutableMap<String, String>,
        rec: String,
        deleteEntire: String?
    ): Call<TvRecordResponseDto> {
        TODO("Not yet implemented")
    }

    /**
     * cascade is a non-null list of nullable Long values, unlike the nullable confirmedRecords
     * list in updateLinkedRecordingParent.
     */
    override fun updateLinkedRecordingsParent(
        headers: MutableMap<String, String>,
        lstRecs: String,
        cascade: MutableList<Long?>,
        updateEntire: String?
    ): Call<TvRecordResponseDto> {
        TODO("Not yet implemented")
    }

}
