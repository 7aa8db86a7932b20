/*
 * Saves and restores the virtual channel list. Each channel becomes a map of its id, serviceId and
 * cell maps. writeTo turns cells into maps with cellToMap and readFrom rebuilds them with
 * parseCell, so the two must agree on the keys of a cell map.
 */
package tv.mirada.iris.android.androidinterface.service.serialization

import java.io.DataInputStream
import java.io.DataOutputStream
import tv.mirada.iris.android.androidinterface.model.VirtualChannel
import tv.mirada.iris.android.androidinterface.service.ByteArraySerializer
import tv.mirada.iris.android.androidinterface.service.DataStorageService
import tv.mirada.iris.android.androidinterface.service.serialization.mapper.parseCell
import tv.mirada.iris.android.androidinterface.service.serialization.mapper.cellToMap
import tv.mirada.iris.android.androidinterface.util.SerializerUtils

/**
 * The stored form is one map holding "version" and the "lstVirtualChannels" list.
 */
class VirtualChannelsDataSerializer protected constructor(dataStorageService: DataStorageService) : ByteArraySerializer<List<VirtualChannel>>(dataStorageService) {

    /**
     * Rebuilds channels in stored order. id, serviceId and lstBannersCells are all required
     * through SerializerUtils, and the casts to Iterable of maps do not check element types. The
     * "version" entry is not read, so data written with any version number is parsed the same way.
     */
    override fun readFrom(stream: DataInputStream): List<VirtualChannel> {
        return (SerializerUtils.requireValue("lstVirtualChannels", SerializerUtils.readMap(stream)) as Iterable<Map<String, Any?>>)
            .map { map ->
                VirtualChannel(
                    id = SerializerUtils.requireString("id", map),
                    serviceId = SerializerUtils.requireString("serviceId", map),
                    cells = (SerializerUtils.requireValue("lstBannersCells", map) as Iterable<Map<String, Any?>>)
                        .map { parseCell(it) }
                )
            }
    }

    /**
     * Always writes version 1, and each channel's cells appear in the same order as in
     * virtualChannel.cells.
     */
    override fun writeTo(data: List<VirtualChannel>, stream: DataOutputStream) {
        SerializerUtils.writeMap(
            mapOf(
                "version" to 1,
                "lstVirtualChannels" to data
                    .map { virtualChannel ->
                        mapOf(
                            "id" to virtualChannel.id,
                            "serviceId" to virtualChannel.serviceId,
                            "lstBannersCells" to virtualChannel.cells.map { cellToMap(it) }
                        )
                    }
            ),
            stream,
            true
        )
    }

}
