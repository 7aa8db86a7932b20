package tv.mirada.iris.domain.recording

import tv.mirada.iris.android.utilities.Clock

/**
 * Tells where recordings stand against the app's [clock] (still to come, in progress or done).
 */
class CheckRecordingProgressUseCase(val clock: Clock)
