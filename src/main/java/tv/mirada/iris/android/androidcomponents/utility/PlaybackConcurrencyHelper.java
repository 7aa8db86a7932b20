package tv.mirada.iris.android.androidcomponents.utility;

import tv.mirada.iris.android.androidinterface.service.BackgroundTask;

/**
 * Holds the types of the playback concurrency updates that the serial executor schedules.
 */
public final class PlaybackConcurrencyHelper {

    private PlaybackConcurrencyHelper() {
    }

    /**
     * A one-shot update run after delaySeconds. The scheduler sets delaySeconds, the inherited future
     * and lastFireDateMillis when it schedules the task.
     */
    public abstract static class UpdateTask extends BackgroundTask {
        public int delaySeconds;
    }
}
