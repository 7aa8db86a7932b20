/*
 * Picks a recording-status drawable resource for a recording entity, or null when no icon applies.
 * Linked parents get an icon only while active. Other entities are checked first for ongoing
 * states, then for conflict, protection and scheduled states. Protected icons appear only when the
 * active PVR is not an NPVR.
 */
package tv.mirada.iris.uiframework

import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.androidinterface.model.LinkedRecordingParent
import tv.mirada.iris.android.androidinterface.model.NPVR
import tv.mirada.iris.android.androidinterface.model.Recording
import tv.mirada.iris.android.androidinterface.model.RecordingEntity
import tv.mirada.iris.android.androidinterface.model.ScheduledRecording
import tv.mirada.iris.android.androidinterface.service.ChannelService
import tv.mirada.iris.android.androidinterface.service.DeviceRepository
import tv.mirada.iris.android.androidinterface.service.RecordingRepository
import tv.mirada.iris.android.androidinterface.service.SubscriptionsRepository
import tv.mirada.iris.android.androidinterface.service.SubscriptionsService

class GetElementsRecordingIconUseCase(
    val deviceRepository: DeviceRepository,
    val recordingRepository: RecordingRepository,
    subscriptionsService: SubscriptionsService,
    val channelService: ChannelService
) {

    val subscriptionsRepository: SubscriptionsRepository = subscriptionsService

    fun getRecordingIcon(element: RecordingEntity): Int? {
        return when (element) {
            is LinkedRecordingParent -> {
                if (element.isActive()) {
                    val hasRecordingConflicts =
                        element.getLinkedRecordings().find { it is ScheduledRecording && it.isInConflict() } != null
                    when {
                        hasRecordingConflicts -> R.drawable.recording_status_double_conflict_icon
                        element.isProtected && deviceRepository.getActivePvr() !is NPVR -> R.drawable.recording_status_protected_icon
                        else -> R.drawable.recording_status_double_future_icon
                    }
                } else null
            }

            else -> {
                // Only recordings that are not yet completed get an ongoing-state icon here.
                val icon: Int? = if (element is Recording && !element.isCompleted()) {
                    when {
                        // An ongoing recording whose status is neither 0 nor 2 shows a conflict
                        // icon when its conflict count is above zero, and the error icon
                        // otherwise.
                        element.isOngoing() && element.status != 0 && element.status != 2 -> {
                            val conflictCount = element.conflictCount
                            if (conflictCount != null && conflictCount.toInt() > 0) {
                                // Having a linked parent switches to the double variant of the
                                // icon.
                                when (element.linkedParent) {
                                    null -> R.drawable.recording_status_conflict_icon
                                    else -> R.drawable.recording_status_double_conflict_icon
                                }
                            } else {
                                R.drawable.recording_status_error_icon
                            }
                        }

                        element.isOngoing() -> when (element.linkedParent) {
                            null -> R.drawable.recording_status_ongoing_icon
                            else -> R.drawable.recording_status_double_ongoing_icon
                        }

                        else -> null
                    }
                } else null

                when {
                    // A non-null ongoing icon wins. A completed entity stops here with null,
                    // because completed entities never get an ongoing icon.
                    icon != null || element.isCompleted() -> icon
                    else -> {
                        when {
                            element.isInConflict() -> R.drawable.recording_status_conflict_icon
                            element.isProtected && deviceRepository.getActivePvr() !is NPVR -> R.drawable.recording_status_protected_icon
                            // A scheduled recording with a series parent gets the double future
                            // icon, and one without a series parent gets the single future icon.
                            element is ScheduledRecording -> when (element.seriesParent != null) {
                                true -> R.drawable.recording_status_double_future_icon
                                false -> R.drawable.recording_status_future_icon
                            }

                            else -> icon
                        }
                    }
                }
            }
        }
    }

    enum class IconStyle {
        SCHEDULED, RECORDED, GENERAL
    }

}
