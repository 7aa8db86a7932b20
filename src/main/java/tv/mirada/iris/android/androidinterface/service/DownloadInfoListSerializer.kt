/*
 * Converts a list of DownloadInfo to and from a map-based byte form through SerializerUtils, with
 * the base ByteArraySerializer doing the keyed storage. writeTo builds a map holding a version of
 * 1 and one map per record. readFrom reads that map back and rebuilds each record through the
 * positional constructor. The key names in the two methods must stay identical, or fields written
 * by one are not found by the other.
 */
package tv.mirada.iris.android.androidinterface.service

import java.io.DataInputStream
import java.io.DataOutputStream
import tv.mirada.iris.android.androidinterface.comms.download.DownloadStatus
import tv.mirada.iris.android.androidinterface.model.DownloadInfo
import tv.mirada.iris.android.androidinterface.model.DownloadQuality
import tv.mirada.iris.android.androidinterface.service.serialization.mapper.contentDeliveryToMap
import tv.mirada.iris.android.androidinterface.service.serialization.mapper.parseContentDelivery
import tv.mirada.iris.android.androidinterface.service.serialization.mapper.parseProduct
import tv.mirada.iris.android.androidinterface.service.serialization.mapper.productToMap
import tv.mirada.iris.android.androidinterface.util.SerializerUtils

class DownloadInfoListSerializer(
    dataStorageService: DataStorageService,
): ByteArraySerializer<List<DownloadInfo>>(dataStorageService) {

    override fun readFrom(inputStream: DataInputStream): List<DownloadInfo> {
        // Reads the whole map and takes only the list under "downloadInfoList". The "version"
        // entry is not checked here.
        val cache = SerializerUtils.getMapList("downloadInfoList", SerializerUtils.readMap(inputStream))

        // Arguments are positional, so their order must follow the DownloadInfo constructor.
        // Adding a field means changing both this list and the map in writeTo.
        return cache.map { downloadMap ->
            DownloadInfo(
                SerializerUtils.getString("downloadId", downloadMap),
                SerializerUtils.getString("title", downloadMap),
                SerializerUtils.getString("episodeTitle", downloadMap),
                SerializerUtils.getStringOrNull("composedTitle", downloadMap),
                SerializerUtils.getString("packaging", downloadMap),
                SerializerUtils.getString("drm", downloadMap),
                SerializerUtils.getIntOrNull("startPadding", downloadMap),
                SerializerUtils.getIntOrNull("endPadding", downloadMap),
                SerializerUtils.getStringOrNull("snapshotUrl", downloadMap),
                SerializerUtils.getStringOrNull("snapshotPath", downloadMap),
                SerializerUtils.getStringOrNull("logoUrl", downloadMap),
                SerializerUtils.getStringOrNull("logoPath", downloadMap),
                SerializerUtils.getEnum(downloadMap, "status", DownloadStatus::class.java),
                SerializerUtils.getEnum(downloadMap, "quality", DownloadQuality::class.java),
                parseContentDelivery(SerializerUtils.getMap("contentDelivery", downloadMap), null),
                parseProduct(SerializerUtils.getMap("product", downloadMap)),
                SerializerUtils.getDate("downloadStartDate", downloadMap),
                SerializerUtils.getBoolean("playbackStarted", downloadMap),
            )
        }
    }

    override fun writeTo(data: List<DownloadInfo>, outputStream: DataOutputStream) {
        // Status and quality are stored by enum name and read back with getEnum. Renaming a
        // constant therefore changes the text it expects.
        val json = mapOf(
            "version" to 1,
            "downloadInfoList" to data.map {
                mapOf(
                    "downloadId" to it.downloadId,
                    "title" to it.title,
                    "episodeTitle" to it.episodeTitle,
                    "composedTitle" to it.composedTitle,
                    "packaging" to it.packaging,
                    "drm" to it.drm,
                    "startPadding" to it.startPadding,
                    "endPadding" to it.endPadding,
                    "snapshotUrl" to it.snapshotUrl,
                    "snapshotPath" to it.snapshotPath,
                    "logoUrl" to it.logoUrl,
                    "logoPath" to it.logoPath,
                    "status" to it.status.name,
                    "quality" to it.quality.name,
                    "contentDelivery" to contentDeliveryToMap(it.contentDelivery, true),
                    "product" to productToMap(it.product),
                    "downloadStartDate" to it.downloadStartDate,
                    "playbackStarted" to it.playbackStarted,
                )
            }
        )
        // Writes the single top-level map built above.
        SerializerUtils.writeMap(json, outputStream, true)
    }
}
