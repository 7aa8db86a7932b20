package tv.mirada.iris.android.androidinterface.service.serialization

import java.io.DataInputStream
import java.io.DataOutputStream
import tv.mirada.iris.android.androidinterface.model.StreamingPlayable
import tv.mirada.iris.android.androidinterface.service.ByteArraySerializer
import tv.mirada.iris.android.androidinterface.service.DataStorageService
import tv.mirada.iris.android.androidinterface.service.serialization.mapper.toPlayable
import tv.mirada.iris.android.androidinterface.service.serialization.mapper.toMap
import tv.mirada.iris.android.androidinterface.util.SerializerUtils

/**
 * Playables round-trip through toMap and toPlayable, so the two mappers must agree on
 * keys.
 */
class CacheablePlayablesSerializer(service: DataStorageService) :
    ByteArraySerializer<Map<String, StreamingPlayable>>(service) {
    /**
     * Fails the whole read if any value is not a map or toPlayable yields something other than
     * a StreamingPlayable.
     */
    override fun readFrom(stream: DataInputStream): Map<String, StreamingPlayable> =
        SerializerUtils.readMap(stream).entries.associateBy({it.key}, {(it.value as Map<*, *>).toPlayable() as StreamingPlayable})

    override fun writeTo(data: Map<String, StreamingPlayable>, stream: DataOutputStream) =
        SerializerUtils.writeMap(data.entries.associateBy({it.key}, { it.value.toMap()}), stream, true)
}
