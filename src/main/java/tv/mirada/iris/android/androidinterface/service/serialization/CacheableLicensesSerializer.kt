/*
 * Converts a string-keyed map of DrmInfo to and from the stream handled by ByteArraySerializer.
 * Writing turns each value into a plain map and passes the result to SerializerUtils.writeMap.
 * Reading takes the map from SerializerUtils.readMap and turns each value back into a DrmInfo.
 */
package tv.mirada.iris.android.androidinterface.service.serialization

import java.io.DataInputStream
import java.io.DataOutputStream
import tv.mirada.iris.android.androidinterface.model.DrmInfo
import tv.mirada.iris.android.androidinterface.service.ByteArraySerializer
import tv.mirada.iris.android.androidinterface.service.DataStorageService
import tv.mirada.iris.android.androidinterface.service.serialization.mapper.toMap
import tv.mirada.iris.android.androidinterface.service.serialization.mapper.parseDrmInfo
import tv.mirada.iris.android.androidinterface.util.SerializerUtils

/**
 * Each DrmInfo is stored as the map from toMap and rebuilt by parseDrmInfo, so the two
 * mappers must stay in step.
 */
class CacheableLicensesSerializer(service: DataStorageService) :
    ByteArraySerializer<Map<String, DrmInfo>>(service) {
    /**
     * Keys are kept as read. A value that is not a map makes the cast throw, and the whole read
     * fails.
     */
    override fun readFrom(stream: DataInputStream): Map<String, DrmInfo> =
        SerializerUtils.readMap(stream).entries.associateBy({it.key}, {(it.value as Map<*, *>).parseDrmInfo()})

    override fun writeTo(data: Map<String, DrmInfo>, stream: DataOutputStream) =
        SerializerUtils.writeMap(data.entries.associateBy({it.key}, { it.value.toMap()}), stream, true)
}
