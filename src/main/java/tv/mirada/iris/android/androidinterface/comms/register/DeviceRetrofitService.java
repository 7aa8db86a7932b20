package tv.mirada.iris.android.androidinterface.comms.register;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

import tv.mirada.iris.android.androidinterface.comms.GenericResponseDto;
import tv.mirada.iris.android.androidinterface.comms.device.DeviceRemoteCommandDto;
import tv.mirada.iris.android.androidinterface.comms.device.DeviceResponseDto;

/**
 * Devices API: the user's devices, OTT provisioning, remote commands to a set-top box and the
 * registration of this device. Null query and form values are left out of the request.
 */
public interface DeviceRetrofitService {

  @GET("devices")
  Call<DeviceResponseDto> getDevices(@HeaderMap Map<String, String> headers,
      @Query("identityToken") String accessToken);

  /**
   * Registers this device. The body is sent as a JSON object, without its null values.
   */
  @POST("devices")
  Call<GenericResponseDto> updateDevice(@HeaderMap Map<String, String> headers,
      @Body Map<String, String> device);

  @FormUrlEncoded
  @PUT("devices")
  Call<GenericResponseDto> updateDevice(@HeaderMap Map<String, String> headers,
      @Field("did") String deviceId, @Field("label") String label,
      @Field("ipAddress") String ipAddress, @Field("configVersion") String configVersion,
      @Field("bootstrapVersion") String bootstrapVersion);

  @GET("devices/ott")
  Call<DeviceResponseDto> getDeviceOtt(@HeaderMap Map<String, String> headers,
      @Query("identityToken") String accessToken);

  @FormUrlEncoded
  @POST("devices/ott")
  Call<DeviceResponseDto> deviceOttProvision(@HeaderMap Map<String, String> headers,
      @Field("provisionRef") String provisionRef, @Field("identityToken") String accessToken,
      @Field("deviceId") String deviceId, @Field("drm") String drm,
      @Field("vendorId") String vendorId);

  @DELETE("devices/ott")
  Call<DeviceResponseDto> deviceOttUnprovision(@HeaderMap Map<String, String> headers,
      @Query("mac") String deviceMac, @Query("identityToken") String accessToken);

  @DELETE("devices/ott/all")
  Call<DeviceResponseDto> deviceOttUnprovisionAll(@HeaderMap Map<String, String> headers,
      @Query("identityToken") String accessToken);

  /**
   * Sends a remote command to the device at deviceAddress and answers with what it is playing.
   */
  @FormUrlEncoded
  @POST("remote/nowplaying")
  Call<DeviceRemoteCommandDto> sendRemoteCommandNowPlaying(@HeaderMap Map<String, String> headers,
      @Field("command") String command, @Field("deviceAddress") String deviceAddress,
      @Field("parameter") String parameter, @Field("value") String value,
      @Field("image") String image, @Field("payload") String payload);

  @FormUrlEncoded
  @POST("remote/command")
  Call<GenericResponseDto> sendRemoteCommand(@HeaderMap Map<String, String> headers,
      @Field("command") String command, @Field("deviceAddress") String deviceAddress,
      @Field("parameter") String parameter, @Field("value") String value,
      @Field("image") String image, @Field("payload") String payload);

  /**
   * Registers the device with the given hardware id and returns the subscriber token that logs it
   * in.
   */
  @FormUrlEncoded
  @POST("devices/register")
  Call<DeviceRegisterResponseDto> register(@HeaderMap Map<String, String> headers,
      @Field("hardwareId") String hardwareId);
}
