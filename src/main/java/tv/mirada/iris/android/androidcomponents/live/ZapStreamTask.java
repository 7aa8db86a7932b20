/*
 * Prepares a channel for zapping in three steps. onPreExecute runs on the UI thread: it reads the
 * channel's saved audio and subtitle tracks and reports onChannelSelected and onEventReady.
 * doInBackground takes the channel's playable. onPostExecute then reports either onPlayableReady
 * with the saved tracks or onStreamUnavailable. With no callback nothing is reported. With a null
 * channel only the two first callbacks fire, with null.
 */
package tv.mirada.iris.android.androidcomponents.live;

import android.os.AsyncTask;

import tv.mirada.iris.android.androidinterface.model.Channel;
import tv.mirada.iris.android.androidinterface.model.Event;
import tv.mirada.iris.android.androidinterface.model.Playable;
import tv.mirada.iris.domain.profile.LastZappedChannelUseCase;
import tv.mirada.iris.uiframework.core.CapabilityDecisions;

public class ZapStreamTask extends AsyncTask<Void,Void,Playable> {

    public final Channel channel;
    public final Event event;
    public final  LastZappedChannelUseCase lastZappedUseCase;
    public final ZapStreamInterface zapCallback;
    public String audioTrack;
    public String subtitleTrack;

    public ZapStreamTask(Channel channel, Event event, LastZappedChannelUseCase lastZappedUseCase, ZapStreamInterface callback) {
        this.channel = channel;
        this.event = event;
        this.lastZappedUseCase = lastZappedUseCase;
        this.zapCallback = callback;
    }

    @Override
    public Playable doInBackground(Void... params) {
        Playable playable = null;
        // With no callback or no channel this returns null, and onPostExecute then reports
        // nothing.
        if (zapCallback != null && channel != null) {
            playable = channel.playable;
            // The URL is assigned on the channel's own playable object, so the change stays on the
            // channel after the task ends.
            if (CapabilityDecisions.getInstance().useHttpStreams()) {
                playable.url = playable.url.replace("https:\\\\", "http:\\\\");
            }
        }

        return playable;
    }

    @Override
    public void onPostExecute(Playable playable) {
        super.onPostExecute(playable);

        if (zapCallback != null && channel != null) {
            // A channel whose playable is null ends here as unavailable.
            if (playable != null) {
                zapCallback.onPlayableReady(playable, audioTrack, subtitleTrack);
            } else {
                zapCallback.onStreamUnavailable();
            }
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        // The channel's saved audio and subtitle languages are looked up by channel id before the
        // background step and are passed on to onPlayableReady.
        audioTrack = null;
        if (lastZappedUseCase != null && channel != null) {
            audioTrack = lastZappedUseCase.getAudioTrack(channel.id);
            subtitleTrack = lastZappedUseCase.getSubtitleTrack(channel.id);

        }
        // Both callbacks fire before the background step starts, so the UI can show the channel
        // and event before its stream is ready.
        if (zapCallback != null) {
            zapCallback.onChannelSelected(channel);

            zapCallback.onEventReady(event);
        }
    }

    public interface ZapStreamInterface {

        void onChannelSelected(Channel channel);

        void onEventReady(Event event);

        void onPlayableReady(Playable playable, String audioTrack, String subtitleTrack);

        void onStreamUnavailable();
    }
}
