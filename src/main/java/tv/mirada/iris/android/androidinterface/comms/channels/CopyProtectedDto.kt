/*
 * Gson-mapped pair of copy-protection flags read from the cgmsa and hdcp keys.
 */
package tv.mirada.iris.android.androidinterface.comms.channels

import com.google.gson.annotations.SerializedName

internal data class CopyProtectedDto(
    @SerializedName("cgmsa")
    private val cgsma: Boolean,

    @SerializedName("hdcp")
    private val hdcp: Boolean
)
