/*
 * Keeps the Retrofit service for operator invoice calls plus a header map updated by session
 * callbacks. onUserLoggedIn records the auth and VIP headers, and onProfileChanged sets or clears
 * the profile header. onUserSessionRemoved leaves every header in place.
 */
package tv.mirada.iris.android.androidinterface.comms.operatorinvoice;

import java.util.concurrent.ConcurrentHashMap;

import tv.mirada.iris.android.androidinterface.model.User;
import tv.mirada.iris.android.androidinterface.model.profiles.Profile;
import tv.mirada.iris.android.androidinterface.service.OperatorInvoiceService;
import tv.mirada.iris.android.androidinterface.service.RetrofitServiceFactory;

public class OperatorInvoiceApiClient implements OperatorInvoiceService.OperatorInvoiceDataSource {

  /**
   * ConcurrentHashMap rejects null values, so every value put here must be non-null.
   */
  public final ConcurrentHashMap<String, String> headers = new ConcurrentHashMap<>();
  public final RetrofitServiceFactory serviceFactory;
  public volatile OperatorInvoiceRetrofitService service;

  public OperatorInvoiceApiClient(RetrofitServiceFactory serviceFactory) {
    this.serviceFactory = serviceFactory;
  }

  @Override public void init() {
    service = (OperatorInvoiceRetrofitService) serviceFactory.createService();
  }

  @Override public void setBaseUrl(String baseUrl) {
    serviceFactory.baseUrl = baseUrl;
    service = (OperatorInvoiceRetrofitService) serviceFactory.createService();
  }

  @Override public void onUserLoggedIn(User user) {
    String authToken = user.authToken;
    // A null token is stored as an empty string, because the map cannot hold null.
    headers.put("Authorization", authToken == null ? "" : authToken);
    // Concatenation with an empty string turns user.vip into its string form.
    headers.put("IRIS-VIP-USER", "" + user.vip);
  }

  @Override public void onUserSessionRemoved() {
  }

  /**
   * A null profile removes the header; otherwise profile.id must be non-null for the put to
   * succeed.
   */
  @Override public void onProfileChanged(Profile profile) {
    if (profile != null) {
      headers.put("IRIS-PROFILE-ID", profile.id);
    } else {
      headers.remove("IRIS-PROFILE-ID");
    }
  }

}
