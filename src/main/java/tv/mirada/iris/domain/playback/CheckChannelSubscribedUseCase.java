package tv.mirada.iris.domain.playback;

import tv.mirada.iris.android.androidinterface.model.Channel;

/**
 * Tells whether the user's subscriptions include a channel: the platform marks a channel the
 * user may not watch as not available and gives it no playable.
 */
public class CheckChannelSubscribedUseCase {

    public CheckChannelSubscribedUseCase() {
    }

    public final boolean isSubscribed(Channel channel) {
        return channel != null && channel.playable != null && !Boolean.FALSE.equals(channel.available);
    }
}
