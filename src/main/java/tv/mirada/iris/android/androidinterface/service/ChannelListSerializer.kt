/*
 * Reads and writes a single ChannelList as four strings, a string list of channel ids and a long
 * timestamp. readChannelList and writeChannelList are public so that ChannelListOperatorSerializer
 * can embed lists in its own stream. readFrom and writeTo only delegate to them.
 */
package tv.mirada.iris.android.androidinterface.service

import java.io.DataInputStream
import java.io.DataOutputStream
import java.util.Date

import tv.mirada.iris.android.androidinterface.model.ChannelList
import tv.mirada.iris.android.androidinterface.util.SerializerUtils

class ChannelListSerializer(dataStorageService: DataStorageService) : ByteArraySerializer<ChannelList>(dataStorageService) {
    override fun readFrom(dataStream:DataInputStream):ChannelList{
        return readChannelList(dataStream)
    }

    override fun writeTo(data: ChannelList, dataOutputStream: DataOutputStream) {
        writeChannelList(data, dataOutputStream)
    }

    fun readChannelList(stream: DataInputStream): ChannelList {
        // Constructor arguments are evaluated top to bottom, which fixes the read order as id,
        // name, label, type, channel ids, timestamp. This matches the order in writeChannelList.
        return ChannelList(
            SerializerUtils.readString(stream),
            SerializerUtils.readString(stream),
            SerializerUtils.readString(stream),
            SerializerUtils.readString(stream),
            SerializerUtils.readStringList(stream),
            stream.readLong().let {
                // A negative value is the marker for no date, because writeChannelList writes -1
                // when lastModified is null.
                if (it < 0) null
                else Date(it)
            }
        )
    }

    fun writeChannelList(data: ChannelList, stream: DataOutputStream) {
        SerializerUtils.writeString(stream, data.id)
        SerializerUtils.writeString(stream, data.name)
        SerializerUtils.writeString(stream, data.label)
        SerializerUtils.writeString(stream, data.type)
        SerializerUtils.writeStringList(data.channelIds, stream)
        data.lastModified?.let {
            stream.writeLong(it.time)
        } ?: stream.writeLong(-1)
    }
}
