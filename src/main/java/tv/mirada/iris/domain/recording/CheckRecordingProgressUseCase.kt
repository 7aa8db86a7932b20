package tv.mirada.iris.domain.recording

import tv.mirada.iris.android.utilities.Clock

/**
 * Holds the [clock] that the recordings list reads the time from, to tell whether a recording is
 * still to come, in progress or done.
 */
class CheckRecordingProgressUseCase(val clock: Clock)
