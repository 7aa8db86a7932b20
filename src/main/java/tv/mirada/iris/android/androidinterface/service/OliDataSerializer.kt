/*
 * Converts OliData to and from binary streams for a byte-array serializer built on data storage,
 * with SerializerUtils handling the list encoding.
 */
package tv.mirada.iris.android.androidinterface.service

import java.io.DataInputStream
import java.io.DataOutputStream

import tv.mirada.iris.android.androidinterface.model.OliData
import tv.mirada.iris.android.androidinterface.util.SerializerUtils

class OliDataSerializer(dataStorageService: DataStorageService) : ByteArraySerializer<OliData>(dataStorageService) {

    override fun readFrom(stream: DataInputStream): OliData? {
        val list = SerializerUtils.readOliList(stream)
        // A null list from the stream still gives OliData, holding an empty list.
        return OliData(list?.toList() ?: emptyList())
    }

    override fun writeTo(data: OliData, stream: DataOutputStream) {
        SerializerUtils.writeOliList(data.oliList,stream)
    }
}
