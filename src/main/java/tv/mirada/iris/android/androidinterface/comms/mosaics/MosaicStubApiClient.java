/*
 * Mosaic data source whose init and setBaseUrl do nothing.
 */
package tv.mirada.iris.android.androidinterface.comms.mosaics;

import tv.mirada.iris.android.androidinterface.service.MosaicService;

public class MosaicStubApiClient implements MosaicService.MosaicDataSource {
  @Override
  public void init() {
  }

  @Override
  public void setBaseUrl(String baseUrl) {
  }
}
