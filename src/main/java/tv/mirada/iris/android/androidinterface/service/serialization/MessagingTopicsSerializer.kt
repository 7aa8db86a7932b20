/*
 * Stores a map of string keys to MessagingGroup values, writing each group as its enum constant
 * name and turning names back into constants with valueOf on read.
 */
package tv.mirada.iris.android.androidinterface.service.serialization

import java.io.DataInputStream
import java.io.DataOutputStream
import tv.mirada.iris.android.androidinterface.model.messaging.MessagingGroup
import tv.mirada.iris.android.androidinterface.service.ByteArraySerializer
import tv.mirada.iris.android.androidinterface.service.DataStorageService
import tv.mirada.iris.android.androidinterface.util.SerializerUtils

class MessagingTopicsSerializer(
    dataStorageService: DataStorageService
) : ByteArraySerializer<Map<String, MessagingGroup>>(dataStorageService) {

    override fun readFrom(stream: DataInputStream): Map<String, MessagingGroup> {
        // Null values are dropped before valueOf, which throws IllegalArgumentException for any
        // stored name that no longer matches a constant.
        return SerializerUtils.readMap(stream)
            .filterValues { value -> value != null }
            .mapValues { (_, value) -> MessagingGroup.valueOf(value as String) }
            .toMap()
    }

    override fun writeTo(data: Map<String, MessagingGroup>, stream: DataOutputStream) {
        SerializerUtils.writeMap(data.mapValues { (_, value) -> value.name }, stream, true)
    }
}
