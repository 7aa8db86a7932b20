/*
 * Operator invoice data source with no network and no state: init, setBaseUrl and all three
 * session callbacks are empty, so login and profile changes have no effect.
 */
package tv.mirada.iris.android.androidinterface.comms.operatorinvoice;

import tv.mirada.iris.android.androidinterface.model.User;
import tv.mirada.iris.android.androidinterface.model.profiles.Profile;
import tv.mirada.iris.android.androidinterface.service.OperatorInvoiceService;

public class OperatorInvoiceStubApiClient implements OperatorInvoiceService.OperatorInvoiceDataSource {
  @Override public void init() {
  }

  @Override public void setBaseUrl(String baseUrl) {
  }

  @Override public void onUserLoggedIn(User user) {
  }

  @Override public void onUserSessionRemoved() {
  }

  @Override public void onProfileChanged(Profile profile) {
  }


}
