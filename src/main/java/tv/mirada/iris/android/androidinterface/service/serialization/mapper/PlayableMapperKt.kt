/*
 * Converts a Playable, including its subtypes, to and from a string-keyed map, and does the same
 * for DrmInfo. Playable.toMap writes the common fields first. It then adds an "instanceType" tag
 * and the fields of the subtype chosen by a type check. Map.toPlayable reads that tag to pick a
 * constructor, then sets the common fields on whatever it built. Enums are stored as their names
 * and nested objects become nested maps, so both directions must use the same key names.
 */
package tv.mirada.iris.android.androidinterface.service.serialization.mapper

import tv.mirada.iris.android.androidinterface.model.AdvertisementInfo
import tv.mirada.iris.android.androidinterface.model.CableDelivery
import tv.mirada.iris.android.androidinterface.model.DownloadQuality
import tv.mirada.iris.android.androidinterface.model.DrmInfo
import tv.mirada.iris.android.androidinterface.model.MultiRightsPlayable
import tv.mirada.iris.android.androidinterface.model.MultirightsStreamCombination
import tv.mirada.iris.android.androidinterface.model.OfflinePlayable
import tv.mirada.iris.android.androidinterface.model.Playable
import tv.mirada.iris.android.androidinterface.model.StreamingPlayable
import tv.mirada.iris.android.androidinterface.model.TifPlayable
import tv.mirada.iris.android.androidinterface.model.TrackingInfo
import tv.mirada.iris.android.androidinterface.model.WrongStreamingPlayable
import tv.mirada.iris.android.androidinterface.util.SerializerUtils

/**
 * Builds the common entries first and joins the subtype entries with `+`, where right-hand keys
 * win; no subtype key repeats a common one, so nothing is overwritten. The `type` property is
 * written under "sys" and the paddings under "startPadding" and "endPadding", the names toPlayable
 * reads.
 */
fun Playable.toMap(): Map<String, Any?> {
    return mapOf(
            "url" to url,
            "sys" to type,
            "provider" to provider,
            "startPadding" to prePadding,
            "endPadding" to postPadding,
            "provisioningData" to provisioningData
    ) + when (this) {
        is MultiRightsPlayable -> {
            // Each stream combination becomes a small map of its packaging name and its DRM names;
            // a null packaging or DRM list is kept as a null value, not dropped.
            mapOf(
                    "instanceType" to "MultiRightsPlayable",
                    "streamCombinations" to streamCombinations.map {
                        mapOf(
                                "packaging" to it.packaging?.name,
                                "drms" to it.drms?.map { it.name }
                        )
                    }
            )
        }
        is WrongStreamingPlayable -> {
            // Only the error code and message are added here; url, sys and provider come from the
            // common entries.
            mapOf(
                    "instanceType" to "WrongStreamingPlayable",
                    "sdpError" to errorCode,
                    "extendedError" to errorMessage
            )
        }
        is StreamingPlayable -> {
            // The `when` takes the first matching branch, so the WrongStreamingPlayable check runs
            // before this one. Missing tracking or advertisement info is written as a null value,
            // and `downloadable` is stored under "isDrmPersistent".
            mapOf(
                    "instanceType" to "StreamingPlayable",
                    "packaging" to packaging?.name,
                    "drm" to drm?.name,
                    "drmInfo" to drmInfo?.toMap(),
                    "trackingInfo" to trackingInfo?.let {
                        mapOf(
                                "userToken" to it.userToken,
                                "contentId" to it.contentId,
                                "altUserToken" to it.altUserToken,
                                "altContentId" to it.altContentId
                        )
                    },
                    "advertisementInfo" to advertisementInfo?.let {
                        mapOf(
                                "assetKey" to it.assetKey,
                                "ppid" to it.ppid,
                                "apiKey" to it.apiKey
                        )
                    },
                    "isDrmPersistent" to downloadable,
                    "drmProvider" to drmProvider
            )
        }
        is TifPlayable -> {
            mapOf(
                    "instanceType" to "TifPlayable",
                    "inputId" to inputId,
                    "uri" to uri,
                    "networkId" to networkId,
                    "transportStreamId" to transportStreamId,
                    "serviceId" to serviceId,
                    "delivery" to when (delivery) {
                        is CableDelivery -> {
                            // Only CableDelivery gets a tagged map, with its modulation enum
                            // written by name.
                            mapOf(
                                    "instanceType" to "CableDelivery",
                                    "networkId" to delivery.networkId,
                                    "frequency" to delivery.frequency,
                                    "symbolRate" to delivery.symbolRate,
                                    "modulation" to delivery.modulation.name
                            )
                        }
                        else -> {
                            // Any other delivery becomes an empty map with no "instanceType",
                            // which toPlayable cannot turn back into a delivery.
                            emptyMap<String, Any?>()
                        }
                    }
            )
        }
        is OfflinePlayable -> {
            // Quality, packaging and drm use `.name` with no null check, so all three must be set
            // on an OfflinePlayable.
            mapOf(
                    "instanceType" to "OfflinePlayable",
                    "downloadId" to downloadId,
                    "uri" to uri,
                    "quality" to quality.name,
                    "packaging" to packaging.name,
                    "drm" to drm.name
            )
        }
        else -> {
            // A plain Playable or an unmatched subtype gets no "instanceType", so toPlayable
            // rebuilds it as a base Playable.
            emptyMap()
        }
    }
}

/**
 * headers is passed through as it is. parseDrmInfo expects String keys and values in it.
 */
fun DrmInfo.toMap(): Map<String, Any?> {
    // Property and key names differ: licenseUrl goes to "licenseServerUrl", systemId to
    // "licenseSystem" and provider to "drmProvider". parseDrmInfo reads these same keys.
    return mapOf(
            "licenseServerUrl" to licenseUrl,
            "licenseSystem" to systemId,
            "drm" to drm?.name,
            "drmProvider" to provider,
            "licenseHeaders" to headers
    )
}

fun Map<*, *>.toPlayable(): Playable {
    // The "instanceType" tag picks the constructor, and a missing or unknown tag falls to the base
    // Playable branch.
    return when (this["instanceType"]) {
        "MultiRightsPlayable" -> {
            // The combination list and each inner DRM list are copied into an ArrayList, and a
            // missing list stays null.
            MultiRightsPlayable(
                    SerializerUtils.optString("url", this),
                    SerializerUtils.optString("sys", this),
                    SerializerUtils.optString("provider", this),
                    SerializerUtils.optList<List<Map<*, *>>>("streamCombinations", this)?.map { streamCombination ->
                        MultirightsStreamCombination(
                                SerializerUtils.optEnum(streamCombination, "packaging", Playable.Packaging::class.java),
                                SerializerUtils.optList<List<String>>("drms", streamCombination)?.map {
                                    // Maps a stored DRM name back to its enum constant; `first`
                                    // throws NoSuchElementException when no constant has that
                                    // name.
                                    Playable.DRM.values().first { drm -> drm.name == it }
                                }?.let { ArrayList(it) }
                        )
                    }?.let { ArrayList(it) }
            )
        }
        "WrongStreamingPlayable" -> {
            // The constructor takes only the error fields; url, sys and provider are filled in by
            // the apply block at the end.
            WrongStreamingPlayable(
                    SerializerUtils.getInt("sdpError", this),
                    SerializerUtils.optString("extendedError", this)
            )
        }
        "StreamingPlayable" -> {
            StreamingPlayable(
                    SerializerUtils.optString("url", this),
                    SerializerUtils.optString("sys", this),
                    SerializerUtils.optString("provider", this),
                    SerializerUtils.optEnum(this, "packaging", Playable.Packaging::class.java),
                    SerializerUtils.optEnum(this, "drm", Playable.DRM::class.java),
                    SerializerUtils.optString("drmProvider", this)).apply {
                // Inside apply, `this` is the new StreamingPlayable, so the source map is reached
                // as this@toPlayable. An absent "drmInfo" map leaves drmInfo null.
                drmInfo = SerializerUtils.optMap<Map<*, *>>("drmInfo", this@toPlayable)?.parseDrmInfo()
                trackingInfo = SerializerUtils.optMap<Map<*, *>>("trackingInfo", this@toPlayable)?.let {
                    // The constructor takes only userToken and contentId. altUserToken and
                    // altContentId are set afterwards.
                    TrackingInfo(SerializerUtils.optString("userToken", it), SerializerUtils.optString("contentId", it)).apply {
                        altUserToken = SerializerUtils.optString("altUserToken", it)
                        altContentId = SerializerUtils.optString("altContentId", it)
                    }
                }
                advertisementInfo = SerializerUtils.optMap<Map<*, *>>("advertisementInfo", this@toPlayable)?.let {
                    AdvertisementInfo(
                            SerializerUtils.optString("assetKey", it),
                            SerializerUtils.optString("ppid", it),
                            SerializerUtils.optString("apiKey", it)
                    )
                }
                // Read from "isDrmPersistent", the key that toMap writes `downloadable` under.
                downloadable = SerializerUtils.optBoolean("isDrmPersistent", this@toPlayable)
            }
        }
        "TifPlayable" -> {
            // Every TifPlayable field, including the delivery map, is read with a get* call rather
            // than opt*; toMap always writes these keys.
            TifPlayable(
                    SerializerUtils.getString("inputId", this),
                    SerializerUtils.getString("uri", this),
                    SerializerUtils.getInt("networkId", this),
                    SerializerUtils.getInt("transportStreamId", this),
                    SerializerUtils.getInt("serviceId", this),
                    SerializerUtils.getMap("delivery", this).let {
                        // Only cable delivery is supported; any other type ends in a null delivery
                        when (SerializerUtils.optString("instanceType", it)) {
                            "CableDelivery" -> {
                                CableDelivery(
                                        SerializerUtils.getInt("networkId", it),
                                        SerializerUtils.getInt("frequency", it),
                                        SerializerUtils.getInt("symbolRate", it),
                                        SerializerUtils.getEnum(it, "modulation", CableDelivery.Modulation::class.java)
                                )
                            }
                            else -> {
                                // This null reaches the `!!` after the let, which throws a
                                // NullPointerException, so decoding a TifPlayable needs a delivery
                                // map tagged "CableDelivery".
                                null
                            }
                        }
                    }!!
            )
        }
        "OfflinePlayable" -> {
            // Every OfflinePlayable field is read with a get* call, and quality, packaging and drm
            // are turned back into enums from the names that toMap writes.
            OfflinePlayable(
                    SerializerUtils.getString("downloadId", this),
                    SerializerUtils.getString("uri", this),
                    SerializerUtils.getEnum(this, "quality", DownloadQuality::class.java),
                    SerializerUtils.getEnum(this, "packaging", Playable.Packaging::class.java),
                    SerializerUtils.getEnum(this, "drm", Playable.DRM::class.java)
            )
        }
        else -> {
            // Fallback for maps with no known tag, including those produced by toMap's else
            // branch.
            Playable(
                    SerializerUtils.optString("url", this),
                    SerializerUtils.optString("sys", this),
                    SerializerUtils.optString("provider", this)
            )
        }
    }.apply {
        // Runs for every branch. It sets url, type and provider even on types whose constructors
        // do not take them, and adds the paddings and provisioning data, which no constructor here
        // receives.
        url = SerializerUtils.optString("url", this@toPlayable)
        type = SerializerUtils.optString("sys", this@toPlayable)
        provider = SerializerUtils.optString("provider", this@toPlayable)
        // The paddings use getInt while the neighbouring keys use optString; toMap always writes
        // both padding keys.
        prePadding = SerializerUtils.getInt("startPadding", this@toPlayable)
        postPadding = SerializerUtils.getInt("endPadding", this@toPlayable)
        provisioningData = SerializerUtils.optString("provisioningData", this@toPlayable)
    }
}

/**
 * Creates the DrmInfo from the license URL, then sets the remaining fields inside apply, where the
 * source map is this@parseDrmInfo.
 */
internal fun Map<*, *>.parseDrmInfo(): DrmInfo =
        DrmInfo(SerializerUtils.optString("licenseServerUrl", this)).apply {
            systemId = SerializerUtils.optString("licenseSystem", this@parseDrmInfo)
            drm = SerializerUtils.optEnum(this@parseDrmInfo, "drm", Playable.DRM::class.java)
            provider = SerializerUtils.optString("drmProvider", this@parseDrmInfo)
            // Each header entry is added with addHeader; a key or value that is not a non-null
            // String makes the cast throw.
            SerializerUtils.optMap<Map<*, *>>("licenseHeaders", this@parseDrmInfo)?.let { licenseHeaders ->
                licenseHeaders.forEach {
                    addHeader(it.key as String, it.value as String)
                }
            }
        }
