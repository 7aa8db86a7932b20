package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.service.PlaybackConcurrencyService

/**
 * Playback concurrency (the streams the user may play at once), through the platform's playback
 * concurrency service.
 */
class PlaybackConcurrencyUseCase(val playbackConcurrencyService: PlaybackConcurrencyService)
