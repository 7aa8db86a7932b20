/*
 * Converts a RecordingList to and from a stream through a single map whose "recordings" entry is a
 * list of per-recording maps, read and written with SerializerUtils. writeTo builds each entry
 * from common keys plus keys chosen by the entity's runtime type, and tags it with "instanceType".
 * readFrom switches on that tag to build the matching subclass, fills the fields for that type,
 * and then fills the common fields on every entry. A value survives a round trip only if both
 * sides use the same key, including the keys that LinkedRecordingParent and the scheduled types
 * store under other fields' names. Events, images, playables and cells are handed to the mapper
 * functions.
 */
package tv.mirada.iris.android.androidinterface.service.serialization

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.EventScheduledRecording
import tv.mirada.iris.android.androidinterface.model.LinkedRecordingParent
import tv.mirada.iris.android.androidinterface.model.ManualScheduledRecording
import tv.mirada.iris.android.androidinterface.model.Recording
import tv.mirada.iris.android.androidinterface.model.RecordingEntity
import tv.mirada.iris.android.androidinterface.model.RecordingList
import tv.mirada.iris.android.androidinterface.model.RecordingPeriod
import tv.mirada.iris.android.androidinterface.model.ScheduledRecording
import tv.mirada.iris.android.androidinterface.service.ByteArraySerializer
import tv.mirada.iris.android.androidinterface.service.DataStorageService
import tv.mirada.iris.android.androidinterface.service.serialization.mapper.parseContentDelivery
import tv.mirada.iris.android.androidinterface.service.serialization.mapper.contentDeliveryToMap
import tv.mirada.iris.android.androidinterface.service.serialization.mapper.toImages
import tv.mirada.iris.android.androidinterface.service.serialization.mapper.toMap
import tv.mirada.iris.android.androidinterface.service.serialization.mapper.toPlayable
import tv.mirada.iris.android.androidinterface.util.SerializerUtils

/**
 * Plugs RecordingList into ByteArraySerializer and holds no state of its own; dataStorageService
 * goes straight to the base class.
 */
class RecordingSerializer(dataStorageService: DataStorageService) : ByteArraySerializer<RecordingList>(dataStorageService) {

    /**
     * Rebuilds every entry in stored order, so the returned list keeps the written order. An entry
     * whose instanceType is missing or not one of the four known names stops the whole read with
     * IOException; it is not skipped.
     */
    override fun readFrom(stream: DataInputStream): RecordingList {
        // The "recordings" value is cast to Iterable of maps without checking element types, so a
        // non-map element fails with ClassCastException when it is used.
        val list = arrayListOf<RecordingEntity>()
        (SerializerUtils.requireValue("recordings", SerializerUtils.readMap(stream)) as Iterable<Map<String, Any?>>).forEach { recordingMap ->
            val recording = when (recordingMap["instanceType"]) {
                "LinkedRecordingParent" -> {
                    // Each field here is read from the key that writeTo uses for it, e.g.
                    // programName from "defaultPath" and seriesId from "parentalRating"; renaming
                    // a key on one side breaks the round trip.
                    LinkedRecordingParent().apply {
                        programName = SerializerUtils.getString("defaultPath", recordingMap)
                        episodeName = SerializerUtils.getString("channelID", recordingMap)
                        channelName = SerializerUtils.getString("groupExternalRef", recordingMap)
                        // writeTo's subtype map replaces the common "period" entry with
                        // recordingPeriod's name, so this field and the common period read at the
                        // end get the same stored value.
                        recordingPeriod = SerializerUtils.getEnum(recordingMap, "period", RecordingPeriod::class.java)
                        // An absent key leaves linkedIds null; otherwise the list is copied into a
                        // new ArrayList.
                        linkedIds = SerializerUtils.getList("genreIds", recordingMap)?.let { ArrayList(it) }
                        folderName = SerializerUtils.getString("fromEpisode", recordingMap)
                        seriesTitle = SerializerUtils.getString("fromSeason", recordingMap)
                        seriesId = SerializerUtils.getInt("parentalRating", recordingMap)
                    }
                }
                "Recording" -> {
                    // Mirrors the "Recording" map in writeTo key for key.
                    Recording().apply {
                        channelId = SerializerUtils.getString("channelId", recordingMap)
                        eventId = SerializerUtils.getString("eventId", recordingMap)
                        contentId = SerializerUtils.getString("contentId", recordingMap)
                        // The event is written with contentDeliveryToMap(it, true) and read back
                        // here; if parseContentDelivery returns something other than an Event, the
                        // as? cast makes event null and no error is raised.
                        event =
                            SerializerUtils.getMap("event", recordingMap)?.let { parseContentDelivery(it, null) as? Event }
                        path = SerializerUtils.getString("path", recordingMap)
                        genreIds = SerializerUtils.getList("genreIds", recordingMap)?.let { ArrayList(it) }
                        seasonNumber = SerializerUtils.getString("seasonNumber", recordingMap)
                        episodeNumber = SerializerUtils.getString("episodeNumber", recordingMap)
                        parentId = SerializerUtils.getLong("parentId", recordingMap)
                        endPadding = SerializerUtils.getInt("endPadding", recordingMap)
                        startPadding = SerializerUtils.getInt("startPadding", recordingMap)
                        // Each element must be a map, or the cast throws ClassCastException; a
                        // missing list leaves playableList null.
                        playableList =
                            SerializerUtils.getList("playableList", recordingMap)
                                ?.map { (it as Map<*, *>).toPlayable() }
                                ?.let { ArrayList(it) }
                        expirationDate = SerializerUtils.getDate("expirationDate", recordingMap)
                    }
                }
                "ManualScheduledRecording", "EventScheduledRecording" -> {
                    // The outer branch groups both scheduled types so that the shared apply below
                    // runs on whichever object this inner when builds.
                    when (recordingMap["instanceType"]) {
                        "ManualScheduledRecording" -> {
                            // The title and description come from "channelID" and "path", the keys
                            // writeTo uses for ManualScheduledRecording.
                            ManualScheduledRecording().apply {
                                manualTitle = SerializerUtils.getString("channelID", recordingMap)
                                manualDescription = SerializerUtils.getString("path", recordingMap)
                            }
                        }
                        "EventScheduledRecording" -> {
                            // Padding, parentId and event are read here, and the shared block
                            // below sets padding and parentId again from the same keys.
                            EventScheduledRecording().apply {
                                startPadding = SerializerUtils.getInt("startPadding", recordingMap)
                                endPadding = SerializerUtils.getInt("endPadding", recordingMap)
                                parentId = SerializerUtils.getLong("parentId", recordingMap)
                                event = SerializerUtils.getMap("event", recordingMap)?.let { parseContentDelivery(it, null) as? Event }
                                // recordingEnabled is stored under "seriesLinked"; getBoolean
                                // reads it back from that key.
                                recordingEnabled = SerializerUtils.getBoolean("seriesLinked", recordingMap)
                                description = SerializerUtils.getString("episodeNumber", recordingMap)
                                seriesName = SerializerUtils.getString("episodeTitle", recordingMap)
                                subtitle = SerializerUtils.getString("seasonNumber", recordingMap)
                                description = SerializerUtils.getString("episodeNumber", recordingMap)
                                // alternatives comes from "genreIds", copied into an ArrayList, or
                                // null when absent.
                                alternatives = SerializerUtils.getList("genreIds", recordingMap)?.let { ArrayList(it) }
                            }
                        }
                        else -> throw IOException()
                    }.apply {
                        // Matches the common "ScheduledRecording" map in writeTo, so both
                        // scheduled subtypes get these five fields.
                        startPadding = SerializerUtils.getInt("startPadding", recordingMap)
                        endPadding = SerializerUtils.getInt("endPadding", recordingMap)
                        parentId = SerializerUtils.getLong("parentId", recordingMap)
                        channelId = SerializerUtils.getString("channelId", recordingMap)
                        startTime = SerializerUtils.getDate("startTime", recordingMap)
                    }
                }
                else -> throw IOException()
            }
            // Common fields are set after the subtype is built, whatever its type, and they match
            // the first map that writeTo builds for every entry.
            recording.id = SerializerUtils.getLong("id", recordingMap)
            recording.lastModified = SerializerUtils.getDate("lastModified", recordingMap)
            recording.deleted = SerializerUtils.getBoolean("deleted", recordingMap)
            recording.deviceId = SerializerUtils.getString("deviceId", recordingMap)
            recording.name = SerializerUtils.getString("name", recordingMap)
            recording.title = SerializerUtils.getString("title", recordingMap)
            // toImages reverses the toMap call in writeTo; an absent "images" key leaves images
            // null.
            recording.images = SerializerUtils.getMap("images", recordingMap)?.let { it.toImages() }
            recording.start = SerializerUtils.getDate("start", recordingMap)
            recording.duration = SerializerUtils.getInt("duration", recordingMap)
            recording.recDuration = SerializerUtils.getInt("recDuration", recordingMap)
            recording.period = SerializerUtils.getEnum(recordingMap, "period", RecordingPeriod::class.java)
            // watched is read with getFlag, while the other boolean fields use getBoolean.
            recording.watched = SerializerUtils.getFlag("watched", recordingMap)
            recording.statusCode = SerializerUtils.getInteger("statusCode", recordingMap)
            recording.errorCode = SerializerUtils.getInteger("errorCode", recordingMap)
            recording.isProtected = SerializerUtils.getBoolean("isProtected", recordingMap)
            recording.isActive = SerializerUtils.getBoolean("isActive", recordingMap)
            recording.deletedSoon = SerializerUtils.getBoolean("deletedSoon", recordingMap)
            // The ids list is copied into a new ArrayList, or left null when the key is absent.
            recording.recordingConflictParticipantsIds = SerializerUtils.getList("recordingConflictParticipantsIds", recordingMap)?.let { ArrayList(it) }
            recording.forced = SerializerUtils.getBoolean("forced", recordingMap)
            recording.isMirroringBlocked = SerializerUtils.getBoolean("isMirroringBlocked", recordingMap)
            list.add(recording)
        }
        // Wraps a fresh copy of the collected entities in the returned RecordingList.
        return RecordingList(ArrayList(list))
    }

    /**
     * Writes the whole list as one map; each recording's map is built independently, so the output
     * order is the order of data.recordings.
     */
    override fun writeTo(data: RecordingList, stream: DataOutputStream) {
        // Each entry is the common map plus a subtype map joined with Kotlin's map +, where the
        // right side wins on a duplicate key. For example, an EventScheduledRecording gets
        // "instanceType" = "ScheduledRecording" and then "EventScheduledRecording", and a
        // LinkedRecordingParent's "period" becomes recordingPeriod's name. The is checks run in
        // order and the first match wins. An entity matching none of them gets no "instanceType",
        // and readFrom rejects such an entry with IOException.
        SerializerUtils.writeMap(mapOf("recordings" to data.recordings.map { recording ->
            mapOf(
                "id" to recording.id,
                "lastModified" to recording.lastModified,
                "deleted" to recording.deleted,
                "deviceId" to recording.deviceId,
                "name" to recording.name,
                "title" to recording.getTitle(),
                "images" to recording.images?.let { it.toMap() },
                "start" to recording.getStart(),
                "duration" to recording.duration,
                "recDuration" to recording.recDuration,
                "period" to recording.getPeriod()?.name,
                "watched" to recording.watched,
                "statusCode" to recording.statusCode,
                "errorCode" to recording.errorCode,
                "isProtected" to recording.isProtected,
                "isActive" to recording.isActive,
                "deletedSoon" to recording.deletedSoon,
                "recordingConflictParticipantsIds" to recording.recordingConflictParticipantsIds,
                "forced" to recording.forced,
                "isMirroringBlocked" to recording.isMirroringBlocked,
            ) +
                    when (recording) {
                        is LinkedRecordingParent -> mapOf(
                            "instanceType" to "LinkedRecordingParent",
                            "defaultPath" to recording.programName,
                            "channelID" to recording.episodeName,
                            "groupExternalRef" to recording.channelName,
                            "period" to recording.recordingPeriod?.name,
                            "genreIds" to recording.linkedIds,
                            "fromEpisode" to recording.folderName,
                            "fromSeason" to recording.seriesTitle,
                            "deletedSoon" to recording.deletedSoon,
                            "parentalRating" to recording.seriesId,
                        )

                        is Recording -> mapOf(
                            "instanceType" to "Recording",
                            "channelId" to recording.channelId,
                            "eventId" to recording.eventId,
                            "contentId" to recording.contentId,
                            "event" to recording.event?.let { contentDeliveryToMap(it, true) },
                            "path" to recording.path,
                            "genreIds" to recording.genreIds,
                            "seasonNumber" to recording.seasonNumber,
                            "episodeNumber" to recording.episodeNumber,
                            "parentId" to recording.parentId,
                            "endPadding" to recording.endPadding,
                            "startPadding" to recording.startPadding,
                            "playableList" to recording.playableList?.map { it.toMap() },
                            "expirationDate" to recording.expirationDate,
                        )

                        is ScheduledRecording -> mapOf(
                            "instanceType" to "ScheduledRecording",
                            "startPadding" to recording.startPadding,
                            "endPadding" to recording.endPadding,
                            "parentId" to recording.parentId,
                            "channelId" to recording.channelId,
                            "startTime" to recording.startTime,
                        ) + when (recording) {
                            is ManualScheduledRecording -> mapOf(
                                "instanceType" to "ManualScheduledRecording",
                                "channelID" to recording.manualTitle,
                                "path" to recording.manualDescription
                            )

                            is EventScheduledRecording -> mapOf(
                                "instanceType" to "EventScheduledRecording",
                                "event" to recording.event?.let { contentDeliveryToMap(it, true) },
                                "seriesLinked" to recording.recordingEnabled,
                                "episodeTitle" to recording.seriesName,
                                "seasonNumber" to recording.subtitle,
                                "episodeNumber" to recording.description,
                                "genreIds" to recording.alternatives
                            )

                            else -> mapOf<String, Any?>()
                        }

                        else -> mapOf<String, Any?>()
                    }
        }), stream, true)
    }

}
