/*
 * Converts SegmentationData to and from a keyed map through SerializerUtils, so readFrom and
 * writeTo must agree on the five key names.
 */
package tv.mirada.iris.android.androidinterface.service

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.util.LinkedHashMap
import tv.mirada.iris.android.androidinterface.model.SegmentationData
import tv.mirada.iris.android.androidinterface.util.SerializerUtils

class SegmentationDataSerializer(storageService: DataStorageService) : ByteArraySerializer<SegmentationData>(storageService) {
    @Throws(IOException::class)
    override fun readFrom(input: DataInputStream): SegmentationData? {
        val data = SerializerUtils.readMap(input)
        // A missing version entry makes this cast throw, since null cannot be cast to the non-null
        // Long.
        val version = data["version"] as Long
        val profileId = SerializerUtils.getString("profileId", data)
        // Fields are looked up by key in the map already read, so their read order need not match
        // the write order.
        return SegmentationData(
                version,
                SerializerUtils.getMap<String>("segmentsForPageIds", data),
                SerializerUtils.getMap<String>("segmentsForUris", data),
                profileId,
                SerializerUtils.getMap<String>("variables", data))
    }

    @Throws(IOException::class)
    override fun writeTo(data: SegmentationData, output: DataOutputStream) {
        // LinkedHashMap keeps insertion order, so writeMap receives the entries in the order they
        // are set below.
        val serialized = LinkedHashMap<String, Any?>()
        serialized["version"] = data.version
        serialized["profileId"] = data.profileId
        serialized["segmentsForPageIds"] = data.segmentsForPageIds
        serialized["segmentsForUris"] = data.segmentsForUris
        serialized["variables"] = data.variables
        SerializerUtils.writeMap(serialized, output, false)
    }
}
