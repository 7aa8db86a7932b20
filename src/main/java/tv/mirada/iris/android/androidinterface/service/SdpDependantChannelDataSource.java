/*
 * Contract for a channel data source fed by a Retrofit-based API. Setters wire in the three
 * serializers and the API client, loadFromCache and clearCache manage the stored copies, and the
 * bouquet methods change which bouquets are tracked. The nested DataSource declares the three
 * remote fetches, each returning a Result.
 */
package tv.mirada.iris.android.androidinterface.service;

import java.util.List;
import java.util.TreeSet;

import tv.mirada.iris.android.androidinterface.comms.Result;
import tv.mirada.iris.android.androidinterface.comms.channels.ChannelsApiClient;

public interface SdpDependantChannelDataSource extends ChannelDataSource, RetrofitService {

    void setGlobalSerializer(GlobalChannelListSerializer s);

    void setOliSerializer(OliDataSerializer s);

    void loadFromCache();

    void clearCache();

    void setOperatorSerializer(ChannelListOperatorSerializer s);

    void setApiClient(ChannelsApiClient apiClient);

    void updateBouquetIds(TreeSet<String> bouquetIds);

    void updateBouquetIdsAndLoad(TreeSet<String> bouquetIds);

    @Override
    List getChannels();

    public interface DataSource extends RetrofitService {
        Result fetchChannelLists(String attribute, String filters, String profileId);

        Result fetchAllChannels(String region, String profileId);

        Result fetchBouquetChannelLists(String bouquetIds, String version);
    }
}
