package tv.mirada.iris.domain.recording

import tv.mirada.iris.android.utilities.SystemCurrentTime

/**
 * Tells whether recordings have expired, against the app's clock.
 */
class RecordingExpiredUseCase(private val systemCurrentTime: SystemCurrentTime)
