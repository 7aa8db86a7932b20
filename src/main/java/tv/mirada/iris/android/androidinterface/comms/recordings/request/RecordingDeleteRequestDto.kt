package tv.mirada.iris.android.androidinterface.comms.recordings.request

import com.google.gson.annotations.SerializedName

/**
 * A recording to delete: its id, the lastModified it was read at (ISO 8601 UTC with
 * milliseconds, or null) and, for a linked recording parent, whether its linked recordings go
 * too (null when it does not apply).
 */
data class RecordingDeleteRequestDto(
    @SerializedName("id")
    val id: Long?,

    @SerializedName("revision")
    val revision: String?,

    @SerializedName("deleteEntire")
    val deleteEntire: Boolean?
)
