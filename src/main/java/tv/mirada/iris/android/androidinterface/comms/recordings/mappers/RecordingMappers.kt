/*
 * Converts recordings between the app's RecordingEntity kinds and the platform's request and
 * response documents. toRequestDto flattens an entity into one RecordingRequestDto, using type
 * checks to pick the fields each kind has and null for the rest. toDeleteRequestDto carries only
 * the id, revision and delete flag. toRecordingEntity works the other way in three steps: it
 * builds the subclass the type names and fills that kind's fields, then fills the fields shared by
 * ScheduledRecording, then fills the fields every kind has. The lastModified stored when a
 * document is read is the value later sent back as revision, formatted by toIsoString.
 */
package tv.mirada.iris.android.androidinterface.comms.recordings.mappers

import com.google.gson.internal.bind.util.ISO8601Utils
import java.util.ArrayList
import java.util.Date
import tv.mirada.iris.android.androidinterface.comms.commons.toDate
import tv.mirada.iris.android.androidinterface.comms.recordings.request.RecordingDeleteRequestDto
import tv.mirada.iris.android.androidinterface.comms.recordings.request.RecordingRequestDto
import tv.mirada.iris.android.androidinterface.comms.recordings.response.RecordingResponseDto
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.EventScheduledRecording
import tv.mirada.iris.android.androidinterface.model.LinkedRecordingParent
import tv.mirada.iris.android.androidinterface.model.ManualScheduledRecording
import tv.mirada.iris.android.androidinterface.model.Recording
import tv.mirada.iris.android.androidinterface.model.RecordingEntity
import tv.mirada.iris.android.androidinterface.model.RecordingPeriod
import tv.mirada.iris.android.androidinterface.model.ScheduledRecording

/** ISO 8601 in UTC with milliseconds; null stays null. */
private fun Date?.toIsoString(): String? = this?.let { ISO8601Utils.format(it, true) }

/** The document type of a recording: its class name for the four kinds the platform knows. */
private fun RecordingEntity.documentType(): String? = when (this) {
    is LinkedRecordingParent -> "LinkedRecordingParent"
    is Recording -> "Recording"
    is ManualScheduledRecording -> "ManualScheduledRecording"
    is EventScheduledRecording -> "EventScheduledRecording"
    else -> null
}

/**
 * The document sent to create or change this recording. Its revision is the lastModified the
 * recording was read at. A scheduled recording without paddings sends its pre- and
 * post-recording times as paddings.
 */
fun RecordingEntity.toRequestDto(): RecordingRequestDto = RecordingRequestDto(
    id = id,
    revision = lastModified.toIsoString(),
    type = documentType(),
    deviceId = deviceId,
    name = name,
    title = getTitle(),
    contentId = contentId,
    channelId = getChannelId(),
    eventId = when (this) {
        is Recording -> eventId ?: event?.id
        is EventScheduledRecording -> event?.id
        else -> null
    },
    start = getStartTime().toIsoString(),
    duration = duration,
    period = getPeriod()?.name,
    startPadding = when (this) {
        is Recording -> startPadding
        is ScheduledRecording -> startPadding ?: preRecordingTime
        else -> null
    },
    endPadding = when (this) {
        is Recording -> endPadding
        is ScheduledRecording -> endPadding ?: postRecordingTime
        else -> null
    },
    parentId = when (this) {
        is Recording -> parentId
        is ScheduledRecording -> parentId
        else -> null
    },
    linkedParentId = when (this) {
        is Recording -> linkedParentId
        is ScheduledRecording -> linkedParentId
        else -> null
    },
    linkedIds = (this as? LinkedRecordingParent)?.linkedIds?.let { ArrayList<Any?>(it) },
    seriesId = getSeriesId(),
    manualTitle = (this as? ManualScheduledRecording)?.manualTitle,
    manualDescription = (this as? ManualScheduledRecording)?.manualDescription,
    seriesLinked = (this as? EventScheduledRecording)?.recordingEnabled,
    isProtected = isProtected,
    active = isActive(),
    watched = watched
)

/**
 * The document that deletes this recording; [deleteEntire] tells for a linked recording parent
 * whether its linked recordings go too.
 */
fun RecordingEntity.toDeleteRequestDto(deleteEntire: Boolean?): RecordingDeleteRequestDto =
    RecordingDeleteRequestDto(id, lastModified.toIsoString(), deleteEntire)

/**
 * The recording that this document describes, of the kind its type names, or null for a type the
 * app does not know. [index] is the recording's position in the list it came in.
 */
fun RecordingResponseDto.toRecordingEntity(index: Int?): RecordingEntity? {
    // The type string must match a kind exactly. Any other value, including null, returns null
    // before any field is set; for example, "recording" in lower case gives null.
    val entity: RecordingEntity = when (type) {
        "Recording" -> Recording().also {
            it.channelId = channelId
            it.eventId = eventId
            it.seasonNumber = seasonNumber
            it.episodeNumber = episodeNumber
            it.subtitle = subtitle
            it.description = description
            it.seriesTitle = seriesTitle
            it.parentId = parentId
            it.linkedParentId = linkedParentId
            it.startPadding = startPadding
            it.endPadding = endPadding
            // Only a finished Recording takes an expiration date and genre ids. The genres are
            // copied into a new ArrayList, so the entity does not share the document's list.
            it.expirationDate = expirationDate.toDate()
            it.genreIds = genres?.let { genreIds -> ArrayList(genreIds) }
        }
        "EventScheduledRecording" -> EventScheduledRecording().also {
            // An Event is built only when eventId is present. Its content is marked STANDALONE and
            // takes the document's contentId, title and genres, which toRequestDto later reads
            // back as event?.id for this kind.
            it.event = eventId?.let { id ->
                val content = Content().also { c ->
                    c.id = contentId
                    c.type = Content.Type.STANDALONE
                    c.title = title
                    c.genres = genres?.let { g -> ArrayList(g) }
                }
                // apply then sets the event's id to eventId once the event is built.
                Event(null, id, channelId, start.toDate(), null, content).apply { this.id = id }
            }
            // A missing seriesLinked becomes false, so a round trip through toRequestDto sends
            // false rather than null.
            it.recordingEnabled = seriesLinked ?: false
            it.seriesName = seriesTitle
            it.subtitle = subtitle
            it.description = description
        }
        "ManualScheduledRecording" -> ManualScheduledRecording().also {
            it.manualTitle = manualTitle
            it.manualDescription = manualDescription
        }
        "LinkedRecordingParent" -> LinkedRecordingParent().also {
            // Missing linkedIds become an empty list, so the parent's list is never null after
            // mapping.
            it.linkedIds = ArrayList(linkedIds.orEmpty())
            it.seriesId = seriesId
            it.seriesTitle = seriesTitle
        }
        else -> return null
    }
    // This step runs for every kind that extends ScheduledRecording. toRequestDto reads back the
    // paddings set here and falls back to the pre- and post-recording times only when a padding is
    // null.
    if (entity is ScheduledRecording) {
        entity.channelId = channelId
        // The same start string is also parsed into start in the common step below, so startTime
        // and start come from one value.
        entity.startTime = start.toDate()
        entity.startPadding = startPadding
        entity.endPadding = endPadding
        entity.parentId = parentId
        entity.linkedParentId = linkedParentId
    }
    // These common fields are set after the kind-specific ones, so a value set here, such as
    // channelId or title, is the last one written to the entity.
    entity.id = id
    // This Date is what toRequestDto and toDeleteRequestDto send back as revision.
    entity.lastModified = lastModified.toDate()
    entity.deviceId = deviceId
    entity.name = name
    entity.title = title
    entity.details = details
    entity.contentId = contentId
    entity.start = start.toDate()
    entity.duration = duration
    entity.recDuration = recDuration
    // The period is matched by exact, case-sensitive enum constant name. A name with no matching
    // constant sets the period to null.
    entity.setPeriod(period?.let { name -> RecordingPeriod.values().firstOrNull { it.name == name } })
    // A missing status reads as 0, and each missing flag below reads as false.
    entity.status = status ?: 0
    entity.statusCode = statusCode
    entity.errorCode = errorCode
    entity.recordingConflictParticipantsIds = conflictIds?.let { ArrayList(it) }
    // The count follows the list: null when conflictIds is missing, 0 when it is empty, and 3 when
    // it has three ids.
    entity.conflictCount = conflictIds?.size
    entity.watched = watched ?: false
    entity.isProtected = isProtected ?: false
    entity.setActive(active ?: false)
    entity.deletedSoon = deletedSoon ?: false
    entity.forced = forced ?: false
    entity.isMirroringBlocked = mirroringBlocked ?: false
    // The position comes from the index argument, not from the document's own index field.
    entity.position = index
    return entity
}

/**
 * The recording that this document describes when it is a finished recording, otherwise null.
 */
fun RecordingResponseDto.toRecording(index: Int?): Recording? = toRecordingEntity(index) as? Recording
