/*
 * Thin adapter that plugs a MosaicDataSource into the service framework: setBaseUrl forwards the
 * backend URL to it, and loadFromDisk calls its init, leaving all loading to the data source.
 */
package tv.mirada.iris.android.androidinterface.service;

import org.apache.commons.collections4.map.MultiKeyMap;

public class MosaicService extends Service
        implements MosaicRepository, RetrofitService {
    public final MosaicDataSource mosaicDataSource;

    public MosaicService(MosaicDataSource mosaicDataSource) {
        super("MosaicService", 0);
        this.mosaicDataSource = mosaicDataSource;
        // Instance is created but not kept
        new MultiKeyMap();
    }

    @Override
    public final void setBaseUrl(String url) {
        mosaicDataSource.setBaseUrl(url);
    }

    @Override
    public final void loadFromDisk() {
        mosaicDataSource.init();
    }

    public interface MosaicDataSource extends RetrofitService {
        void init();
    }
}
