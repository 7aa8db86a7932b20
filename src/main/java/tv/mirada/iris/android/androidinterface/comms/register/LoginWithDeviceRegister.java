package tv.mirada.iris.android.androidinterface.comms.register;

import java.util.Collections;
import java.util.Objects;

import retrofit2.Response;

import tv.mirada.iris.android.androidinterface.comms.LoginRequester;
import tv.mirada.iris.android.androidinterface.comms.LoginResponse;
import tv.mirada.iris.android.androidinterface.comms.Result;
import tv.mirada.iris.android.androidinterface.comms.UserResponse;
import tv.mirada.iris.android.androidinterface.comms.user.UserError;
import tv.mirada.iris.android.androidinterface.comms.user.UserResult;
import tv.mirada.iris.android.androidinterface.model.IrisPlatform;
import tv.mirada.iris.android.androidinterface.model.User;
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface;
import tv.mirada.iris.android.androidinterface.service.RetrofitService;
import tv.mirada.iris.android.androidinterface.service.RetrofitServiceFactory;

/**
 * Logs in by registering this device under its hardware id: the platform answers with the
 * subscriber token, which becomes the user session. The username and password are not used.
 */
public class LoginWithDeviceRegister implements LoginRequester, RetrofitService {
  public final RetrofitServiceFactory factory;
  public final String hardwareId;
  public volatile DeviceRetrofitService service;

  public LoginWithDeviceRegister(RetrofitServiceFactory factory, String hardwareId) {
    this.factory = factory;
    this.hardwareId = hardwareId;
  }

  @Override public void setBaseUrl(String baseUrl) {
    factory.baseUrl = baseUrl;
    service = (DeviceRetrofitService) factory.createService();
  }

  @Override public Result<?, LoginResponse> login(String username, String password) {
    return register();
  }

  @Override public Result<?, LoginResponse> relogin(User user) {
    return register();
  }

  @Override public Result<?, LoginResponse> refreshToken(User user) {
    return register();
  }

  /**
   * Nothing is sent: the registration stays valid.
   */
  @Override public Result<?, LoginResponse> logout(String session) {
    return new Result<UserError, LoginResponse>(null, null);
  }

  /**
   * The device, not a person, holds the session, so it cannot be logged out.
   */
  @Override public boolean canLogout() {
    return false;
  }

  @Override public boolean isSessionRequired() {
    return true;
  }

  public final Result<?, LoginResponse> register() {
    try {
      refreshService();
      Response<DeviceRegisterResponseDto> response =
          service.register(Collections.<String, String>emptyMap(), hardwareId).execute();
      DeviceRegisterResponseDto dto = response.body();
      if (!response.isSuccessful()) {
        return new UserResult<LoginResponse>((short) -1, response.code());
      }
      if (dto == null) {
        return new UserResult<LoginResponse>(response.code(), UserError.GENERIC_ERROR);
      }
      if (dto.code != 0) {
        return new UserResult<LoginResponse>((short) dto.code, response.code());
      }
      UserResponse user = new UserResponse();
      user.subscriberId = dto.subscriberId;
      user.usage = dto.usage;
      user.region = dto.region;
      user.timezoneId = dto.timeZoneId;
      LoginResponse loginResponse = new LoginResponse(user);
      loginResponse.userSessionToken = dto.subscriberToken;
      return new UserResult<LoginResponse>(response.code(), loginResponse);
    } catch (Throwable t) {
      return new UserResult<LoginResponse>(t);
    }
  }

  /**
   * Rebuilds the service when the platform's base URL differs from the one in use; nothing
   * forwards base URL changes to a login strategy.
   */
  private void refreshService() {
    IrisPlatform platform = AndroidIrisInterface.irisPlatform;
    String baseUrl = platform == null ? null : platform.connectionSettings.getBaseUrl();
    if (service == null || (baseUrl != null && !Objects.equals(baseUrl, factory.baseUrl))) {
      setBaseUrl(baseUrl);
    }
  }
}
