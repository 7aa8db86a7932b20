/*
 * Gson shape of a container, whose id is read from extRef.
 */
package tv.mirada.iris.android.androidinterface.comms.genre

import com.google.gson.annotations.SerializedName

data class ContainerDto(
    @SerializedName("extRef")
    val id: String?
)
