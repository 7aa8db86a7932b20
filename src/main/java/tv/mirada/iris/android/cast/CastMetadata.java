package tv.mirada.iris.android.cast;

import java.util.Map;

/**
 * Plain holder for what is cast: display fields first, then custom identifiers and settings. The
 * package-private fields can be set only from this package.
 */
public class CastMetadata {

  public String contentType;
  //@name The main title of the content.
  public String title;
  public String subtitle;
  public int position;
  /**
   * Same name and type as the custom data's concurrency delay.
   */
  long concurrencyDelay;
  public String image;

  // region CUSTOM FIELDS

  //@name Recording identifier
  String recordingId;

  //@name Media content identifier
  public String contentId;

  //@name identifier of the delivery being watched
  public String deliveryId;

  //@name identifier of the series
  public String seriesId;

  //@name Bookmark identifier to be stored
  String bookmarkId;

  //@name Provisioning data for the content.
  public String provisioningData;

  //@name Server url to communicate with the cast device
  String endpointUrl;

  //@name Metrics playback info
  public Map<String, Object> metrix;

  //@name Metrics authentication information.
  private Map<String, String> brireRiaAuth;

  //@name Audio language for the user.
  public String audioLanguage;

  //@name Subtitle language for the user.
  String subtitleLanguage;

  //@name Service identifier
  String serviceId;

  //endregion
}
