/*
 * Holds the Retrofit service for mosaic requests. init builds the service through the shared
 * factory. setBaseUrl writes the new base URL into that same factory and then rebuilds the
 * service, so the factory's base URL changes for anything else sharing it.
 */
package tv.mirada.iris.android.androidinterface.comms.mosaics;

import tv.mirada.iris.android.androidinterface.service.Iso3CodeLanguageProvider;
import tv.mirada.iris.android.androidinterface.service.Iso3CodeLanguageProviderImpl;
import tv.mirada.iris.android.androidinterface.service.MosaicService;
import tv.mirada.iris.android.androidinterface.service.RetrofitServiceFactory;

public class MosaicApiClient implements MosaicService.MosaicDataSource {
  public final RetrofitServiceFactory serviceFactory;
  public final Iso3CodeLanguageProvider languageProvider;
  /**
   * Volatile so that a rebuilt service is visible across threads; null until init or setBaseUrl
   * runs.
   */
  public volatile MosaicRetrofitService service;

  public MosaicApiClient(Iso3CodeLanguageProviderImpl languageProvider,
      RetrofitServiceFactory serviceFactory) {
    this.serviceFactory = serviceFactory;
    this.languageProvider = languageProvider;
  }

  @Override public void init() {
    service = (MosaicRetrofitService) serviceFactory.createService();
  }

  @Override public void setBaseUrl(String baseUrl) {
    serviceFactory.baseUrl = baseUrl;
    service = (MosaicRetrofitService) serviceFactory.createService();
  }
}
