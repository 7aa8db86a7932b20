/*
 * Reads and writes an ExternalAppConfig as a single map whose "externalAppElementsConfigs" entry
 * maps package names to two integer limits. writeTo unwraps each AppPackageName to its value
 * string, and readFrom wraps the string back and rebuilds one ExternalAppElementsConfig per entry.
 */
package tv.mirada.iris.android.androidinterface.service.serialization

import java.io.DataInputStream
import java.io.DataOutputStream
import tv.mirada.iris.android.androidinterface.comms.devicecontent.ExternalAppConfig
import tv.mirada.iris.android.androidinterface.comms.devicecontent.ExternalAppElementsConfig
import tv.mirada.iris.android.androidinterface.model.AppPackageName
import tv.mirada.iris.android.androidinterface.service.ByteArraySerializer
import tv.mirada.iris.android.androidinterface.service.DataStorageService
import tv.mirada.iris.android.androidinterface.util.SerializerUtils

/**
 * Stores each app's enrichment limits in a map keyed by the package name string.
 */
class ExternalAppConfigSerializer protected constructor(dataStorageService: DataStorageService) : ByteArraySerializer<ExternalAppConfig>(dataStorageService) {

    override fun readFrom(stream: DataInputStream): ExternalAppConfig? {
        val map = SerializerUtils.readMap(stream)
        // A null result from readMap ends here as a null config.
        return map?.let {
            // Nothing here catches exceptions, so a package key that is not a String, or a config
            // that is not a map, throws ClassCastException to the caller. An empty stored map
            // gives a config with no entries.
            val parsed = SerializerUtils.getMap("externalAppElementsConfigs", it).map { (packageId, config) ->
                val configMap = config as Map<*, *>
                Pair(
                        AppPackageName(packageId as String),
                        ExternalAppElementsConfig(
                                maxNodesToEnrichForContinueWatching = SerializerUtils.getInt("maxNodesToEnrichForContinueWatching", configMap),
                                maxNodesToEnrichForWatchList = SerializerUtils.getInt("maxNodesToEnrichForWatchList", configMap)
                        )
                )
            }.toMap()

            ExternalAppConfig(configs = parsed)
        }
    }

    override fun writeTo(data: ExternalAppConfig, stream: DataOutputStream) {
        data.also {
            // If two package names share the same value string, toMap keeps whichever pair comes
            // last.
            val map = mapOf(
                    "externalAppElementsConfigs" to it.configs.map { (packageId, config) ->
                        Pair(
                                packageId.value,
                                mapOf(
                                        "maxNodesToEnrichForContinueWatching" to config.maxNodesToEnrichForContinueWatching,
                                        "maxNodesToEnrichForWatchList" to config.maxNodesToEnrichForWatchList
                                )
                        )
                    }.toMap()
            )

            SerializerUtils.writeMap(map, stream, true)
        }
    }
}
