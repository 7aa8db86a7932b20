/*
 * Stores ConfigurationData as a map with three keys: version, region and config, where config is
 * the raw map behind its NavigableJson. writeTo builds that map. readFrom reads the same keys back
 * and rebuilds the NavigableJson through its Builder.
 */
package tv.mirada.iris.android.androidinterface.service.serialization

import java.io.DataInputStream
import java.io.DataOutputStream
import tv.mirada.iris.android.androidinterface.model.ConfigurationData
import tv.mirada.iris.android.androidinterface.service.ByteArraySerializer
import tv.mirada.iris.android.androidinterface.service.DataStorageService
import tv.mirada.iris.android.androidinterface.util.SerializerUtils
import tv.mirada.iris.android.utilities.NavigableJson

class ConfigurationDataSerializer(dataStorageService: DataStorageService):
    ByteArraySerializer<ConfigurationData>(dataStorageService) {

    override fun readFrom(stream: DataInputStream): ConfigurationData? {
        var configurationData: ConfigurationData? = null
        SerializerUtils.readMap(stream).let {
            // When the value that was read is not a map, configurationData stays null and the
            // method returns null.
            if (it is Map<*, *>) {
                val version = SerializerUtils.getString("version", it)
                val region = SerializerUtils.getString("region", it)
                // The config map is set on the builder before build is called, so the
                // NavigableJson wraps exactly what was stored under config.
                configurationData = ConfigurationData(
                        NavigableJson.Builder().apply { map = SerializerUtils.getMap("config", it) }.build(),
                        version,
                        region
                )
            }
        }
        return configurationData
    }

    override fun writeTo(data: ConfigurationData, stream: DataOutputStream) {
        // These key names must match the ones readFrom looks up.
        SerializerUtils.writeMap(mapOf(
            "version" to data.version,
            "region" to data.region,
            "config" to data.config.map as Map<String, Any>
        ), stream, false)
    }
}
