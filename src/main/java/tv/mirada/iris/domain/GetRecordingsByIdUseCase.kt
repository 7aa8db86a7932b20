package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.service.RecordingRepository

/**
 * Reads recordings, and the linked recordings of a recording parent, from the recording
 * repository.
 */
class GetRecordingsByIdUseCase(val repository: RecordingRepository)
