/*
 * Gson-mapped region holding copy-protection flags and a name, both non-nullable private
 * properties.
 */
package tv.mirada.iris.android.androidinterface.comms.channels

import com.google.gson.annotations.SerializedName

internal data class RegionDto(
    @SerializedName("cpy")
    private val copyProtected: CopyProtectedDto,

    @SerializedName("nam")
    private val name: String
)
