/*
 * Persists DeviceEnrichedContents. writeTo converts it with toMap and writes the map. readFrom
 * expects the keys maxSize and contents: it creates the object from maxSize and then fills it with
 * the parsed entries from contents.
 */
package tv.mirada.iris.android.androidinterface.service.serialization

import java.io.DataInputStream
import java.io.DataOutputStream
import tv.mirada.iris.android.androidinterface.model.devicecontent.enrichment.DeviceEnrichedContents
import tv.mirada.iris.android.androidinterface.service.ByteArraySerializer
import tv.mirada.iris.android.androidinterface.service.DataStorageService
import tv.mirada.iris.android.androidinterface.service.serialization.mapper.toMap
import tv.mirada.iris.android.androidinterface.service.serialization.mapper.parseContent
import tv.mirada.iris.android.androidinterface.util.SerializerUtils

class DeviceEnrichedContentsSerializer(dataStorageService: DataStorageService): ByteArraySerializer<DeviceEnrichedContents>(dataStorageService) {
    override fun readFrom(stream: DataInputStream): DeviceEnrichedContents? {
        var contents: DeviceEnrichedContents? = null

        (SerializerUtils.readMap(stream) as? Map<*, *>)?.let {
            contents = DeviceEnrichedContents(SerializerUtils.getInt("maxSize", it))
            // The entries are added through putAll only after the object has been built with its
            // maxSize. A contents entry whose value is not a map makes the cast throw, and the
            // read fails.
            contents!!.putAll(
                SerializerUtils.getMap("contents", it).entries.associate { entry ->
                    Pair(
                        entry.key,
                        (entry.value as Map<*, *>).parseContent()
                    )
                }
            )
        }

        return contents
    }

    override fun writeTo(data: DeviceEnrichedContents, stream: DataOutputStream) {
        // Only the toMap call holds the lock on data, so it cannot interleave with other code that
        // synchronizes on the same object. Writing to the stream happens after the lock is
        // released.
        synchronized(data) {
            data.toMap()
        }.also { map -> SerializerUtils.writeMap(map, stream, true) }
    }
}
