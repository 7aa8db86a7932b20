package tv.mirada.iris.android.androidinterface.comms

import com.google.gson.annotations.SerializedName

/**
 * The status part that every platform reply carries; reply DTOs extend it. A missing "err" leaves
 * error at 0, which means success. The fields are @JvmField because Java callers read them
 * directly.
 */
open class GenericResponseDto {

    @SerializedName("err")
    @JvmField
    var error: Short = 0

    @SerializedName("exterr")
    @JvmField
    var extendedError: String? = null

    /**
     * The platform's text for the error, when the reply carries one.
     */
    @SerializedName("message")
    @JvmField
    var message: String? = null
}
