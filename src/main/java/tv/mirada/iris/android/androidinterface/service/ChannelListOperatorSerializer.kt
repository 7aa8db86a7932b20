/*
 * Serializes a ChannelListsOperator as a count followed by name and list pairs. Each list goes
 * through ChannelListSerializer's stream-level read and write methods, so a nested list has the
 * same layout as a standalone one.
 */
package tv.mirada.iris.android.androidinterface.service

import java.io.DataInputStream
import java.io.DataOutputStream

import tv.mirada.iris.android.androidinterface.model.ChannelList
import tv.mirada.iris.android.androidinterface.model.ChannelListsOperator
import tv.mirada.iris.android.androidinterface.util.SerializerUtils

class ChannelListOperatorSerializer(dataStorageService: DataStorageService) : ByteArraySerializer<ChannelListsOperator>(dataStorageService) {
    override fun readFrom(dataStream:DataInputStream):ChannelListsOperator{
        // The leading int is lists.size from writeTo and sets how many key and list pairs follow.
        val listCount = dataStream.readInt()
        val map = mutableMapOf<String, ChannelList>()

        val serializer = ChannelListSerializer(dataStorageService)
        repeat(listCount) {
            // Only pairs whose key reads back non-null are put into the map.
            SerializerUtils.readString(dataStream)?.let{
                map[it] = serializer.readChannelList(dataStream)
            }
        }

        return ChannelListsOperator(map)
    }

    override fun writeTo(data: ChannelListsOperator, dataOutputStream: DataOutputStream) {
        val serializer = ChannelListSerializer(dataStorageService)

        val lists = data.getLists(false)
        // The count is written before the pairs so that readFrom knows how many to read.
        dataOutputStream.writeInt(lists.size)
        for((key, value) in lists) {
            SerializerUtils.writeString(dataOutputStream, key)
            serializer.writeChannelList(value, dataOutputStream)
        }
    }
}
