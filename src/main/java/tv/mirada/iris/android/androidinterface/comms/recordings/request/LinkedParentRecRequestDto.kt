package tv.mirada.iris.android.androidinterface.comms.recordings.request

import com.google.gson.annotations.SerializedName

/**
 * A linked recording parent sent for update, with the lastModified it was read at (ISO 8601 UTC
 * with milliseconds, or null).
 */
data class LinkedParentRecRequestDto(
    @SerializedName("parent")
    val parent: RecordingRequestDto,

    @SerializedName("lastModified")
    val lastModified: String?
)
