/*
 * Holds one limit entry of a concurrency error body: the limit type read from the JSON key limit,
 * and a localized message read from msg with its text and lan.
 */
package tv.mirada.iris.android.androidinterface.comms.concurrency

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class LimitsDto(
    @SerializedName("limit")
    @Expose
    val limitType: String,
    @SerializedName("msg")
    @Expose
    val localizedMsg: LocalizedMsg
) {
    /**
     * Both fields are lateinit, so equals, hashCode or toString on a message whose text or lang
     * was never set throws UninitializedPropertyAccessException. Equality compares text and lang
     * only.
     */
    class LocalizedMsg {
        @SerializedName("text")
        @Expose
        lateinit var text: String

        @SerializedName("lan")
        @Expose
        lateinit var lang: String

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is LocalizedMsg) return false

            if (text != other.text) return false
            if (lang != other.lang) return false

            return true
        }

        override fun hashCode(): Int {
            var result = text.hashCode()
            result = 31 * result + lang.hashCode()
            return result
        }

        override fun toString(): String {
            return "LocalizedMsg(text=$text, lang=$lang)"
        }
    }
}
