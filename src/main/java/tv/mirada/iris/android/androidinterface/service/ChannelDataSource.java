/*
 * Contract for a channel data source. It exposes the global channel list, the operator's channel
 * lists and the channels, and offers fetch calls that return a Result. It notifies registered
 * listeners through one callback for each kind of data.
 */
package tv.mirada.iris.android.androidinterface.service;

import java.util.List;

import tv.mirada.iris.android.androidinterface.comms.Result;
import tv.mirada.iris.android.androidinterface.model.ChannelListsOperator;
import tv.mirada.iris.android.androidinterface.model.GlobalChannelList;

public interface ChannelDataSource {
   GlobalChannelList getGlobalChannelList();

   ChannelListsOperator getChannelListsOperator();

   List getChannels();

   Result fetchChannelLists();

   Result fetchChannelListsOperator();

   void addListener(ChannelDataSource.Listener listener);

   public interface Listener {
      void onChannelsUpdated(List channels);

      void onGlobalChannelListUpdated(GlobalChannelList channelList);

      void onChannelListsOperatorUpdated(ChannelListsOperator channelListsOperator);
   }
}
