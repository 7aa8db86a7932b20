/*
 * Gson shape of a device registration reply: a status code and message, subscriber token and id,
 * device id, usage, region and time zone, with toString for logging.
 */
package tv.mirada.iris.android.androidinterface.comms.register;

import com.google.gson.annotations.SerializedName;

public class DeviceRegisterResponseDto {
  /**
   * An int, so a reply without err leaves it at 0.
   */
  @SerializedName("err") public int code;
  @SerializedName("mes") public String message;
  @SerializedName("subscriberToken") public String subscriberToken;
  @SerializedName("did") public String deviceId;
  @SerializedName("subscriberId") public String subscriberId;
  @SerializedName("usage") public String usage;
  @SerializedName("region") public String region;
  /**
   * The JSON key timezone is read into timeZoneId.
   */
  @SerializedName("timezone") public String timeZoneId;

  /**
   * String fields are wrapped in single quotes, so a null one prints as 'null'; code prints bare,
   * e.g. code=0.
   */
  @Override public String toString() {
    return "DeviceRegisterResponseDto{"
        + "code="
        + code
        + ", message='"
        + message
        + '\''
        + ", subscriberToken='"
        + subscriberToken
        + '\''
        + ", deviceId='"
        + deviceId
        + '\''
        + ", subscriberId='"
        + subscriberId
        + '\''
        + ", usage='"
        + usage
        + '\''
        + ", region='"
        + region
        + '\''
        + ", timeZoneId='"
        + timeZoneId
        + '\''
        + '}';
  }
}
