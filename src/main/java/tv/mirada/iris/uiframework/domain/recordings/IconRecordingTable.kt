/*
 * Classifies a recording into a status and picks a drawable resource for it on a given screen. A
 * recording that is a LinkedRecordingParent is treated as a series or season. The isOngoing, isNew
 * and isRecorded checks recurse into its linked recordings, so a parent matches when any child
 * does. getIcon combines those checks with the entity's own protection, conflict and state fields
 * in a fixed precedence. It returns null when no icon applies.
 */
package tv.mirada.iris.uiframework.domain.recordings

import tv.mirada.iris.android.androidinterface.model.LinkedRecordingParent
import tv.mirada.iris.android.androidinterface.model.RecordingEntity
import tv.mirada.iris.android.inspire.izzigo.R

object IconRecordingTable {
    enum class Status {
        ONGOING, NEW, RECORDED, SCHEDULED, CONFLICT, INCOMPLETE, ERROR, PROTECT
    }

    enum class RecType {
        INDIVIDUAL, SERIES_SEASON
    }

    enum class Screen {
        GLOBAL, SCHEDULED, RECORDING
    }

    /**
     * A parent with no linked recordings is never ongoing, and nested parents are walked
     * recursively.
     */
    fun isOngoing(recordingEntity: RecordingEntity): Boolean =
        if (recordingEntity is LinkedRecordingParent) {
            recordingEntity.getLinkedRecordings().any {
                isOngoing(it)
            }
        } else {
            recordingEntity.isInProgress()
        }

    fun isNew(recordingEntity: RecordingEntity): Boolean =
        if (recordingEntity is LinkedRecordingParent) {
            recordingEntity.getLinkedRecordings().any {
                isNew(it)
            }
        } else {
            // A leaf is new only if it also counts as recorded; once it is viewed it stops being
            // new.
            isRecorded(recordingEntity) && !recordingEntity.isViewed
        }


    fun isRecorded(recordingEntity: RecordingEntity): Boolean =
        if (recordingEntity is LinkedRecordingParent) {
            recordingEntity.getLinkedRecordings().any {
                isRecorded(it)
            }
        } else {
            // Requires state code 2, an active entity and a positive duration after toInt
            // conversion; failing any one of the three gives false.
            if (
                recordingEntity.state == 2 &&
                recordingEntity.isActive &&
                recordingEntity.recDuration.toInt() > 0
            ) {
                true
            } else {
                false
            }
        }

    fun getIcon(recordingEntity: RecordingEntity, screen: Screen): Int? {
        val recType: RecType = if (recordingEntity is LinkedRecordingParent) RecType.SERIES_SEASON else RecType.INDIVIDUAL
        // The first matching branch wins, so NEW outranks PROTECT, CONFLICT and ONGOING. Example:
        // take an active, protected leaf in state 2 with a positive duration that has not been
        // viewed. It becomes NEW rather than PROTECT, so it gets the new icon on RECORDING and
        // null on GLOBAL.
        val status: Status = when {
            isNew(recordingEntity) -> Status.NEW
            recordingEntity.isProtected -> Status.PROTECT
            recordingEntity.hasConflict() -> Status.CONFLICT
            isOngoing(recordingEntity) -> Status.ONGOING
            (recordingEntity.state == 0 && recordingEntity.isActive) -> Status.SCHEDULED
            recordingEntity.state == 3 -> Status.ERROR
            recordingEntity.state == 4 -> Status.INCOMPLETE
            isRecorded(recordingEntity) -> Status.RECORDED
            else -> Status.ERROR
        }
        val globalOrScheduledOrRecording = screen == Screen.GLOBAL || screen == Screen.SCHEDULED || screen == Screen.RECORDING
        val globalOrScheduled = screen == Screen.GLOBAL || screen == Screen.SCHEDULED

        // PROTECT shows on every screen, CONFLICT only on GLOBAL and SCHEDULED, and NEW,
        // INCOMPLETE and ERROR only on RECORDING. RECORDED has no branch here and always yields
        // null.
        return when {
            (status == Status.PROTECT) -> R.drawable.recording_status_protected_icon
            globalOrScheduledOrRecording && recType == RecType.INDIVIDUAL && status == Status.ONGOING -> R.drawable.recording_status_ongoing_icon
            globalOrScheduledOrRecording && recType == RecType.SERIES_SEASON && status == Status.ONGOING -> R.drawable.recording_status_double_ongoing_icon
            (screen == Screen.RECORDING && status == Status.NEW) -> R.drawable.recording_status_new_icon
            globalOrScheduledOrRecording && recType == RecType.INDIVIDUAL && status == Status.SCHEDULED -> R.drawable.recording_status_future_icon
            globalOrScheduledOrRecording && recType == RecType.SERIES_SEASON && status == Status.SCHEDULED -> R.drawable.recording_status_double_future_icon
            globalOrScheduled && recType == RecType.INDIVIDUAL && status == Status.CONFLICT -> R.drawable.recording_status_conflict_icon
            globalOrScheduled && recType == RecType.SERIES_SEASON && status == Status.CONFLICT -> R.drawable.recording_status_double_conflict_icon
            (screen == Screen.RECORDING && (status == Status.INCOMPLETE || status == Status.ERROR)) -> R.drawable.recording_status_error_icon
            else -> null
        }
    }
}
