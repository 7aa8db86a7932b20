package tv.mirada.iris.android.androidcomponents.live;

import java.util.ArrayList;
import java.util.List;

import tv.mirada.iris.android.androidinterface.model.ChannelList;
import tv.mirada.iris.android.androidinterface.service.ChannelService;
import tv.mirada.iris.domain.UserFeaturesUseCase;

/**
 * What the live TV screen shows: the ids of the channels in the list the user watches, and the
 * user's features (impulse subscription link).
 */
public class LiveTVPresenter {

    public final UserFeaturesUseCase userFeatures;
    private final ChannelService channelService;
    private final boolean channelFilterEnabled;

    public LiveTVPresenter(ChannelService channelService, UserFeaturesUseCase userFeatures, boolean channelFilterEnabled) {
        this.channelService = channelService;
        this.userFeatures = userFeatures;
        this.channelFilterEnabled = channelFilterEnabled;
    }

    /**
     * The channel ids of the operator's list for this user, in list order (the channel filter
     * flag picks which of the operator's lists are read); the whole channel list when the
     * operator has none.
     */
    public List<String> getSubscribedLiveChannelIds() {
        ChannelList list = channelService.getFilteredChannelList(channelFilterEnabled);
        List<String> ids = list.channelIds;
        return ids == null ? new ArrayList<>() : new ArrayList<>(ids);
    }
}
