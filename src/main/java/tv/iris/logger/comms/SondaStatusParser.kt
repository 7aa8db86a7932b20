package tv.iris.logger.comms

import com.google.gson.Gson
import com.google.gson.JsonParseException

import tv.iris.logger.model.SondaStatus

/**
 * Reads the sonda status object of a user profile (active, modules, logLevel, hardwareId, endTime,
 * enabled, version).
 */
object SondaStatusParser {
    private val gson = Gson()

    /**
     * Returns null for null, blank or malformed JSON instead of throwing.
     */
    @JvmStatic
    fun fromJson(json: String?): SondaStatus? {
        if (json.isNullOrBlank()) {
            return null
        }
        return try {
            gson.fromJson(json, SondaStatus::class.java)
        } catch (e: JsonParseException) {
            null
        }
    }
}
