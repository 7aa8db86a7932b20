package tv.mirada.iris.uiframework.utils;

import tv.mirada.iris.android.androidinterface.model.ChannelList;
import tv.mirada.iris.android.androidinterface.model.Playable;
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface;
import tv.mirada.iris.android.androidinterface.service.ChannelService;

public class CoreDeliveryModule {

    /**
     * Method to allow validation of whether the given channelId is restricted or not, based on existance on the Filtered channel list
     * @param channelId Channel to verify
     * @return true if the channelid is in the channel list, false otherwise
     */
    public static boolean isChannelInList(String channelId) {
        // The filtered list is fetched on every call. A null or empty id, or a null id list, gives
        // false.
        ChannelService channelService = AndroidIrisInterface.channelService;
        ChannelList channelList = channelService.getFilteredChannelList(false);
        return !(channelId == null || channelId.equals("")) && channelList.channelIds != null && channelList.channelIds.contains(channelId);
    }

    /**
     * Method to allow validation of whether the given playable is restricted or not (RTSP, CLEAR, PREMIUM, or MULTIRIGHTS)
     * @param playable media to verify
     * @return true if the media is restricted or false otherwise
     */
    public static boolean isRestrictedContent(Playable playable) {
        // The match is case-insensitive against four type names. A null playable or null type is
        // never restricted.
        return playable != null && playable.type != null &&
            (playable.type.equalsIgnoreCase("RTSP") ||
            playable.type.equalsIgnoreCase("CLEAR") ||
            playable.type.equalsIgnoreCase("PREMIUM") ||
            playable.type.equalsIgnoreCase("MULTIRIGHTS"));
    }

    /**
     * A playable meant for a set-top box rather than this device: one of the restricted stream
     * types (RTSP, CLEAR, PREMIUM, MULTIRIGHTS).
     */
    public static boolean isRemotePlayable(Playable playable) {
        return isRestrictedContent(playable);
    }
}
