/*
 * Holds an executor for streaming work and declares the listener through which results are
 * reported: a ready playable with its streaming form, an error code with a message, or completion.
 */
package tv.mirada.iris.domain.playback;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import tv.mirada.iris.android.androidinterface.model.Playable;
import tv.mirada.iris.android.androidinterface.model.StreamingPlayable;

public class StreamingPlayableUseCase {
    public final Executor executor;

    public StreamingPlayableUseCase(final ExecutorService executor) {
        this.executor = executor;
    }

	public interface StreamingPlayableUseCaseListener {
		void onStreamingReady(Playable playable, StreamingPlayable streamingPlayable);

		void onStreamingError(int code, String message);

		void onStreamingCompleted();
	}
}
