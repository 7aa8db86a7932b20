package tv.mirada.iris.android.cast;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Custom data sent with a cast load. The serialized key names, including "metrix", are what the
 * receiver reads, so renaming fields is fine but changing keys is not. Package-private fields are
 * filled from within this package.
 */
public class CastCustomDataDto {

  // Audio language for the user.
  @SerializedName("audioLanguage")
  public String audioLanguage;

  // The user bookmark id for the cast content.
  @SerializedName("bookmarkId")
  String bookmarkId;

  // The value for the concurrency delay.
  @SerializedName("concurrencyDelay")
  long concurrencyDelay;

  // Content identifier for the cast content.
  @SerializedName("contentId")
  public String contentId;

  // Indicates content type being cast
  @SerializedName("contentType")
  public String contentType;

  // The flag for enable/disable debug streaming
  @SerializedName("debugStreaming")
  public boolean debugStreaming;

  // Content delivery identifier for cast content.
  @SerializedName("deliveryId")
  public String deliveryId;

  // The endpoint URL of the server
  @SerializedName("endpointUrl")
  String endpointUrl;

  // Custom headers to provide.
  @SerializedName("headers")
  Map<String, String> headers;

  // Language for the user.
  @SerializedName("language")
  public String language;

  // Custom data for metrics.
  @SerializedName("metrix")
  public Map<String, Object> metrix;

  // The provisioning access data for the content.
  @SerializedName("provisioningData")
  public String provisioningData;

  // The user recording id for the cast content.
  @SerializedName("recordingId")
  String recordingId;

  // The region in which the user is located.
  @SerializedName("region")
  public String region;

  /**
   * Series identifier for the cast content.
   */
  @SerializedName("seriesId")
  public String seriesId;

  // Service identifier.
  @SerializedName("serviceId")
  String serviceId;

  // The session token of the user
  @SerializedName("sessionToken")
  String sessionToken;

  // Subtitle language for the user.
  @SerializedName("subtitleLanguage")
  String subtitleLanguage;

  // Application name for metrics.
  @SerializedName("brireRiaAppName")
  String brireRiaAppName;

  // Authentication information for the metrics service.
  @SerializedName("brireRiaAuth")
  Map<String, String> brireRiaAuth;

  // user identifier
  @SerializedName("username")
  String username;
}
