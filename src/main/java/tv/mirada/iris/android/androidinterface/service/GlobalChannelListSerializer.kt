/*
 * Converts a GlobalChannelList to and from a binary stream, keeping only its channel list. writeTo
 * emits each channel as a presence flag and then its fields in a fixed order, handing playables to
 * PlayableSerializer and images to Images. readFrom reads the same fields in the same order to
 * rebuild each Channel. The two methods must change together, because adding, dropping or
 * reordering a field on one side shifts every later read.
 */
package tv.mirada.iris.android.androidinterface.service

import java.io.DataInputStream
import java.io.DataOutputStream
import tv.mirada.iris.android.androidinterface.model.Channel
import tv.mirada.iris.android.androidinterface.model.GlobalChannelList
import tv.mirada.iris.android.androidinterface.model.Images
import tv.mirada.iris.android.androidinterface.util.SerializerUtils

class GlobalChannelListSerializer(
    dataStorageService: DataStorageService,
    val playableSerializer: PlayableSerializer
) : ByteArraySerializer<GlobalChannelList>(dataStorageService) {
    override fun writeTo(data: GlobalChannelList, output: DataOutputStream) {
        SerializerUtils.writeList(data.channels, output) { ch, out ->
            if (ch == null) {
                out.writeBoolean(false)
            } else {
                out.writeBoolean(true)
                SerializerUtils.writeString(out, ch.id)
                SerializerUtils.writeString(out, ch.name)
                SerializerUtils.writeOptionalInt(ch.number, out)
                // A null adult value is written as false, so it reads back as false rather than
                // null.
                out.writeBoolean(ch.adult ?: false)
                SerializerUtils.writeString(out, ch.description)
                SerializerUtils.writeOptionalBoolean(ch.hd, out)
                SerializerUtils.writeOptionalBoolean(ch.available, out)
                out.writeBoolean(ch.ppv)
                // Images carry their own presence flag, which readFrom checks before it calls
                // Images.readFrom.
                ch.images?.let {
                    out.writeBoolean(true)
                    it.write(out)
                } ?: out.writeBoolean(false)
                PlayableSerializer.serialize(ch.playable, out)
                SerializerUtils.writeList(ch.startOverPlayables, out) { playable, stream ->
                    PlayableSerializer.serialize(playable, stream)
                }
                SerializerUtils.writeList(ch.catchupPlayables, out) { playable, stream ->
                    PlayableSerializer.serialize(playable, stream)
                }
                // The type is stored by its enum name. When that name is read back as null,
                // readFrom leaves type unset.
                SerializerUtils.writeString(out, ch.type?.name)
                out.writeBoolean(ch.ndvr)
                out.writeBoolean(ch.trickplaysDisabled)
                out.writeBoolean(ch.fingerprintingEnabled)
                out.writeBoolean(ch.mirroringBlocked)
            }
        }
    }

    override fun readFrom(input: DataInputStream): GlobalChannelList {
        // Only the channel list was written, so the other three constructor arguments always come
        // back as null.
        return GlobalChannelList(null, null, null, SerializerUtils.readList(input) {
            // The constructor takes the first four values in the order writeTo wrote them, and
            // apply assigns the remaining fields afterwards.
            if (!it.readBoolean()) null else Channel(
                SerializerUtils.readString(it),
                SerializerUtils.readString(it),
                SerializerUtils.readOptionalInt(it),
                it.readBoolean()
            ).apply {
                description = SerializerUtils.readString(it)
                hd = SerializerUtils.readOptionalBoolean(it)
                available = SerializerUtils.readOptionalBoolean(it)
                ppv = it.readBoolean()
                if (it.readBoolean()) {
                    images = Images.readFrom(it)
                }
                playable = PlayableSerializer.deserialize(it)
                startOverPlayables = SerializerUtils.readList(it) {
                    PlayableSerializer.deserialize(it)
                }
                catchupPlayables = SerializerUtils.readList(it) {
                    PlayableSerializer.deserialize(it)
                }
                // valueOf throws IllegalArgumentException if the stored name no longer matches a
                // ChannelType constant.
                SerializerUtils.readString(it)?.let { type = Channel.ChannelType.valueOf(it) }
                ndvr = it.readBoolean()
                trickplaysDisabled = it.readBoolean()
                fingerprintingEnabled = it.readBoolean()
                mirroringBlocked = it.readBoolean()
            }
        })
    }
}
