package tv.mirada.iris.android.bootstrap.comms.bootstrap

import com.google.gson.Gson
import com.google.gson.JsonParseException

import tv.mirada.iris.android.bootstrap.model.BootstrapData

/**
 * Builds BootstrapData from its JSON form, the one the bootstrap endpoint serves and the one the
 * storage keeps.
 */
object BootstrapDataBuilder {
    private val gson = Gson()

    /**
     * The OTT params, DVB params and settings given here replace those of the JSON when they are
     * not null. Null, blank or malformed JSON gives null.
     */
    fun build(
        json: String?,
        ottParams: OttInstalationParams?,
        dvbParams: DvbInstallationParams?,
        settings: Map<*, *>?
    ): BootstrapData? {
        if (json.isNullOrBlank()) {
            return null
        }
        val parsed = try {
            gson.fromJson(json, BootstrapData::class.java)
        } catch (e: JsonParseException) {
            null
        } ?: return null
        return BootstrapData(
            parsed.version,
            parsed.environment,
            parsed.baseUrl,
            parsed.baseImageUrl,
            parsed.mqttUrl,
            parsed.enabledMode,
            parsed.region,
            ottParams ?: parsed.ottInstalationParams,
            dvbParams ?: parsed.installationParams,
            parsed.assistantCloudToCloud,
            parsed.epgPrefetchDisabled,
            settings ?: parsed.settings
        )
    }
}
