/*
 * Converts Playable objects to and from a binary stream using a fixed, order-dependent layout.
 * serialize writes a presence flag, then the shared base fields, then a type tag string followed
 * by that subtype's fields. deserialize reads the same sequence back and uses the tag to choose
 * which object to build. Strings, lists, maps and nullable integers go through SerializerUtils,
 * while the flags and the position and duration ints use the stream's own methods. The two methods
 * share only the layout, so any field added, removed or reordered on one side must be mirrored on
 * the other, or every later read falls out of step.
 */
package tv.mirada.iris.android.androidinterface.service

import java.io.DataInputStream
import java.io.DataOutputStream
import tv.mirada.iris.android.androidinterface.model.AdvertisementInfo
import tv.mirada.iris.android.androidinterface.model.CableDelivery
import tv.mirada.iris.android.androidinterface.model.DrmInfo
import tv.mirada.iris.android.androidinterface.model.MultiRightsPlayable
import tv.mirada.iris.android.androidinterface.model.MultirightsStreamCombination
import tv.mirada.iris.android.androidinterface.model.Playable
import tv.mirada.iris.android.androidinterface.model.StreamingPlayable
import tv.mirada.iris.android.androidinterface.model.TifPlayable
import tv.mirada.iris.android.androidinterface.model.TrackingInfo
import tv.mirada.iris.android.androidinterface.util.SerializerUtils

class PlayableSerializer {
    companion object {
        /**
         * Deserializes a [Playable] object from a data stream.
         *
         * This function reads the necessary information from the provided [DataInputStream]
         * to reconstruct a [Playable] instance. It handles different types of playables,
         * including [MultiRightsPlayable], [StreamingPlayable], and [TifPlayable].
         *
         * @param input The [DataInputStream] containing the serialized playable data.
         * @return A [Playable] object, or null if no data is present.
         */
        @JvmStatic
        fun deserialize(input: DataInputStream): Playable? {
            // Layout: presence flag, url, type, provider, position, duration, label, then a type tag
            // that selects the subtype fields. A false flag ends the record.
            val exists = input.readBoolean()
            // When the flag is false, nothing else is read for this record, and the stream is left
            // at the byte right after the flag.
            return if (exists) {
                val url = SerializerUtils.readString(input)
                val type = SerializerUtils.readString(input)
                val provider = SerializerUtils.readString(input)
                // A base Playable is built first to hold the shared fields. The subtype branches
                // below take its url, type and provider to build their own object.
                val playable = Playable(
                    url,
                    type,
                    provider
                )
                // Each int is four bytes as written by DataOutputStream.writeInt, so position and
                // duration together take eight bytes between the provider and the label.
                playable.lstPos = input.readInt()
                playable.duration = input.readInt()
                playable.label = SerializerUtils.readString(input)
                // The tag must equal one of the strings written by serialize. Any other value,
                // including the "Playable" tag written for a base object, falls to the else branch
                // and returns the holder built above.
                when (SerializerUtils.readString(input)) {
                    "MultiRightsPlayable" -> {
                        // Each combination is a packaging name followed by a list of DRM names.
                        // valueOf throws IllegalArgumentException if a stored name no longer
                        // matches an enum constant. A null result from readList leaves the
                        // combinations null rather than empty.
                        val streamCombinations = SerializerUtils.readList(input) {
                            MultirightsStreamCombination(
                                SerializerUtils.readString(input)?.let { p -> Playable.Packaging.valueOf(p) },
                                SerializerUtils.readList(input) {
                                    SerializerUtils.readString(it)?.let { d -> Playable.DRM.valueOf(d) }
                                }?.let { ArrayList(it) }
                            )
                        }?.let { ArrayList(it) }
                        MultiRightsPlayable(
                            playable.url,
                            playable.type,
                            playable.provider,
                            streamCombinations
                        )
                    }

                    "StreamingPlayable" -> {
                        // Fields are read in the exact order serialize writes them: packaging,
                        // then drm, then three optional blocks each led by a boolean flag. For
                        // example, a playable with no DRM, tracking or advertisement info stores
                        // two strings followed by three false bytes.
                        StreamingPlayable(playable.url, playable.type, playable.provider).apply {
                            packaging = SerializerUtils.readString(input)?.let { Playable.Packaging.valueOf(it) }
                            drm = SerializerUtils.readString(input)?.let { Playable.DRM.valueOf(it) }
                            val hasDrmInfo = input.readBoolean()
                            if (hasDrmInfo) {
                                // The license URL goes to the constructor. Certificate URL, DRM,
                                // custom data and the header map then follow in write order, and a
                                // null map adds no headers.
                                drmInfo = DrmInfo(SerializerUtils.readString(input)).apply {
                                    certificateUrl = SerializerUtils.readString(input)
                                    drm = SerializerUtils.readString(input)?.let { Playable.DRM.valueOf(it) }
                                    customData = SerializerUtils.readString(input)
                                    SerializerUtils.readStringMap(input)?.forEach { (key, value) ->
                                        addHeader(key, value)
                                    }
                                }
                            }
                            val hasTrackingInfo = input.readBoolean()
                            if (hasTrackingInfo) {
                                // Kotlin evaluates constructor arguments left to right, so the
                                // first string read is the user token and the second is the
                                // content id, matching the write order.
                                trackingInfo = TrackingInfo(
                                    SerializerUtils.readString(input),
                                    SerializerUtils.readString(input)
                                ).apply {
                                    altUserToken = SerializerUtils.readString(input)
                                    altContentId = SerializerUtils.readString(input)
                                }
                            }
                            val hasAd = input.readBoolean()
                            if (hasAd) {
                                // The three strings are consumed in the order asset key, ppid, API
                                // key, matching serialize.
                                advertisementInfo = AdvertisementInfo(
                                    SerializerUtils.readString(input),
                                    SerializerUtils.readString(input),
                                    SerializerUtils.readString(input)
                                )
                            }
                        }
                    }

                    "TifPlayable" -> {
                        // Each !! throws NullPointerException when the stored value was written as
                        // null, which aborts deserialization of the whole record.
                        TifPlayable(
                            SerializerUtils.readString(input)!!,
                            SerializerUtils.readString(input)!!,
                            SerializerUtils.readInteger(input)!!,
                            SerializerUtils.readInteger(input)!!,
                            SerializerUtils.readInteger(input)!!,
                            run {
                                // The delivery type tag is read and ignored; cable delivery is assumed
                                SerializerUtils.readString(input)
                                CableDelivery(
                                    SerializerUtils.readInteger(input)!!,
                                    SerializerUtils.readInteger(input)!!,
                                    SerializerUtils.readInteger(input)!!,
                                    CableDelivery.Modulation.valueOf(SerializerUtils.readString(input)!!)
                                )
                            }
                        )
                    }

                    else -> {
                        playable
                    }
                }
            } else {
                null
            }
        }

        /**
         * Serializes a [Playable] object to a data stream.
         *
         * This function writes the properties of a [Playable] object to the provided
         * [DataOutputStream]. It supports serialization of [MultiRightsPlayable],
         * [StreamingPlayable], and [TifPlayable] objects.
         *
         * @param playable The [Playable] object to serialize. Can be null.
         * @param out The [DataOutputStream] to write the serialized data to.
         */
        @JvmStatic
        fun serialize(playable: Playable?, out: DataOutputStream) {
            if (playable != null) {
                // A true byte precedes the body. This lets deserialize tell a present playable
                // from the single false byte written for null.
                out.writeBoolean(true)
                SerializerUtils.writeString(out, playable.url)
                SerializerUtils.writeString(out, playable.type)
                SerializerUtils.writeString(out, playable.provider)
                // Position and duration are written as plain ints rather than through
                // writeInteger, so they cannot be null, and deserialize reads them back with
                // readInt.
                out.writeInt(playable.lstPos)
                out.writeInt(playable.duration)
                SerializerUtils.writeString(out, playable.label)
                // The branches are tested in this order and only the first match writes its tag.
                // That tag string is what deserialize uses to pick the subtype.
                if (playable is MultiRightsPlayable) {
                    SerializerUtils.writeString(out, "MultiRightsPlayable")
                    // Each combination writes its packaging name and then its DRM names as a
                    // nested list. Enum constants are stored by name so that valueOf can restore
                    // them.
                    SerializerUtils.writeList(playable.streamCombinations, out) { combination, output ->
                        combination?.let {
                            SerializerUtils.writeString(output, it.packaging?.name)
                            SerializerUtils.writeList(it.drms, out) { drm, output1 ->
                                SerializerUtils.writeString(output1, drm?.name)
                            }
                        }
                    }
                } else if (playable is StreamingPlayable) {
                    SerializerUtils.writeString(out, "StreamingPlayable")
                    SerializerUtils.writeString(out, playable.packaging?.name)
                    SerializerUtils.writeString(out, playable.drm?.name)
                    // Each optional block is guarded by a boolean: either true followed by the
                    // block, or just false. The flag tells deserialize whether to read the block's
                    // strings at all.
                    val drmInfo = playable.drmInfo
                    if (drmInfo != null) {
                        out.writeBoolean(true)
                        // The license URL goes first because deserialize passes the first string
                        // to the DrmInfo constructor.
                        SerializerUtils.writeString(out, drmInfo.licenseUrl)
                        SerializerUtils.writeString(out, drmInfo.certificateUrl)
                        SerializerUtils.writeString(out, drmInfo.drm?.name)
                        SerializerUtils.writeString(out, drmInfo.customData)
                        SerializerUtils.writeStringMap(drmInfo.headers, out)
                    } else {
                        out.writeBoolean(false)
                    }
                    val trackingInfo = playable.trackingInfo
                    if (trackingInfo != null) {
                        out.writeBoolean(true)
                        SerializerUtils.writeString(out, trackingInfo.userToken)
                        SerializerUtils.writeString(out, trackingInfo.contentId)
                        SerializerUtils.writeString(out, trackingInfo.altUserToken)
                        SerializerUtils.writeString(out, trackingInfo.altContentId)
                    } else {
                        out.writeBoolean(false)
                    }
                    val advertisementInfo = playable.advertisementInfo
                    if (advertisementInfo != null) {
                        out.writeBoolean(true)
                        SerializerUtils.writeString(out, advertisementInfo.assetKey)
                        SerializerUtils.writeString(out, advertisementInfo.ppid)
                        SerializerUtils.writeString(out, advertisementInfo.apiKey)
                    } else {
                        out.writeBoolean(false)
                    }
                } else if (playable is TifPlayable) {
                    SerializerUtils.writeString(out, "TifPlayable")
                    SerializerUtils.writeString(out, playable.inputId)
                    SerializerUtils.writeString(out, playable.uri)
                    // deserialize reads these ids back with readInteger followed by !!, so a
                    // stored null fails there.
                    SerializerUtils.writeInteger(playable.networkId, out)
                    SerializerUtils.writeInteger(playable.transportStreamId, out)
                    SerializerUtils.writeInteger(playable.serviceId, out)
                    when (playable.delivery) {
                        is CableDelivery -> {
                            // The delivery tag is written ahead of the cable fields: network id,
                            // frequency, symbol rate, then modulation name.
                            SerializerUtils.writeString(out, "CableDelivery")
                            with(playable.delivery) {
                                SerializerUtils.writeInteger(networkId, out)
                                SerializerUtils.writeInteger(frequency, out)
                                SerializerUtils.writeInteger(symbolRate, out)
                                SerializerUtils.writeString(out, modulation.name)
                            }
                        }
                        else -> SerializerUtils.writeString(out, "")
                    }
                } else {
                    // A plain Playable has no fields beyond the base ones, so only its tag follows
                    // them.
                    SerializerUtils.writeString(out, "Playable")
                }
            } else {
                out.writeBoolean(false)
            }
        }
    }
}
