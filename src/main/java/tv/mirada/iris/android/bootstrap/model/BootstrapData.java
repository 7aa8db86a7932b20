/*
 * Holds the bootstrap configuration: environment, service URLs, region, the OTT or DVB mode with
 * its installation parameters, and a free-form settings map. Fields are bound to JSON keys through
 * Gson's @SerializedName, and the constructor also sets each one directly. getTypedValue reads
 * nested settings by dotted key, and isComplete tells whether the required values are present.
 * equals, hashCode and toString cover every field except settings.
 */
package tv.mirada.iris.android.bootstrap.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;
import java.util.Objects;

import tv.mirada.iris.android.bootstrap.comms.bootstrap.DvbInstallationParams;
import tv.mirada.iris.android.bootstrap.comms.bootstrap.OttInstalationParams;

import unnamed.TextJoiner;

public class BootstrapData {
  /**
   * Stores each argument unchanged and accepts nulls. The settings map is kept by reference, not
   * copied, so later changes to the caller's map are seen by getTypedValue.
   */
  public BootstrapData(String version, String environment, String baseUrl, String baseImageUrl, String mqttUrl, EnabledMode enabledMode,
                       String region, OttInstalationParams ottInstalationParams, DvbInstallationParams installationParams,
                       Object assistantCloudToCloud, boolean epgPrefetchDisabled, Map settings) {
    super();

    this.version = version;
    this.environment = environment;
    this.baseUrl = baseUrl;
    this.baseImageUrl = baseImageUrl;
    this.mqttUrl = mqttUrl;
    this.enabledMode = enabledMode;
    this.region = region;
    this.ottInstalationParams = ottInstalationParams;
    this.installationParams = installationParams;
    this.assistantCloudToCloud = assistantCloudToCloud;
    this.epgPrefetchDisabled = epgPrefetchDisabled;
    this.settings = settings;
  }

  // Walks the dot-separated key through the nested maps and returns the value found
  // if it has the given type, otherwise the default value.
  public final Object getTypedValue(Class dataType, String key, String defaultValue) {
    Object fallback = defaultValue;
    // split takes a regex, so the dot is escaped, and key must not be null. For example,
    // "player.buffer.size" gives three parts: the first two name nested maps and the last names
    // the value.
    String[] parts = key.split("\\.");
    Map nestedMap = this.settings;
    Object value = null;
    for (int i = 0; i < parts.length; i++) {
      String part = parts[i];
      if (i == parts.length - 1) {
        Object entry;
        if (nestedMap != null) {
          entry = nestedMap.get(part);
        } else {
          entry = null;
        }
        // isInstance is false for null, so a missing key, a stored null and a value of another
        // type all leave value null.
        if (dataType.isInstance(entry)) {
          value = dataType.cast(entry);
        } else {
          value = null;
        }
      } else {
        Object entry;
        if (nestedMap != null) {
          entry = nestedMap.get(part);
        } else {
          entry = null;
        }
        // An intermediate entry that is absent or is not a Map sets nestedMap to null, and the
        // rest of the walk then finds nothing instead of throwing.
        nestedMap = (Map) (Map.class.isInstance(entry) ? Map.class.cast(entry) : null);
      }
    }

    // The default is returned as given, as a String even when dataType is not String. With
    // settings {a:{b:7}}, getTypedValue(Integer.class, "a.b", "5") returns 7; if b holds "7" it
    // returns "5".
    if (value != null) {
      return value;
    } else {
      return fallback;
    }
  }

  /**
   * Returns true only when version, environment, baseUrl, baseImageUrl, enabledMode, region and
   * mqttUrl are all non-null. The installation parameters, assistantCloudToCloud and settings may
   * be null.
   */
  public final Boolean isComplete() {
    return this.version != null && this.environment != null && this.baseUrl != null && this.baseImageUrl != null &&
     this.enabledMode != null && this.region != null && this.mqttUrl != null;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    BootstrapData that = (BootstrapData) o;
    // Compares every field except settings, so two instances that differ only in their settings
    // map are equal.
    return epgPrefetchDisabled == that.epgPrefetchDisabled && Objects.equals(version, that.version) && Objects.equals(environment, that.environment) && Objects.equals(baseUrl, that.baseUrl) && Objects.equals(mqttUrl, that.mqttUrl) && Objects.equals(baseImageUrl, that.baseImageUrl) && enabledMode == that.enabledMode && Objects.equals(region, that.region) && Objects.equals(ottInstalationParams, that.ottInstalationParams) && Objects.equals(installationParams, that.installationParams) && Objects.equals(assistantCloudToCloud, that.assistantCloudToCloud);
  }

  @Override
  public final int hashCode() {
    return Objects.hash(version, environment, baseUrl, mqttUrl, baseImageUrl, enabledMode, region, ottInstalationParams, installationParams, assistantCloudToCloud, epgPrefetchDisabled);
  }

  @Override
  public final String toString() {
    return TextJoiner.appendAndBuild(new StringBuilder("BootstrapData{version='").append(version)
      .append("', environment='").append(environment)
      .append("', baseUrl='").append(baseUrl)
      .append("', mqttUrl='").append(mqttUrl)
      .append("', baseImageUrl='").append(baseImageUrl)
      .append("', enabledMode=").append(enabledMode)
      .append(", region='").append(region)
      .append("', ottInstalationParams=").append(ottInstalationParams)
      .append(", installationParams=").append(installationParams)
      .append(", assistantCloudToCloud=").append(assistantCloudToCloud)
      .append(", epgPrefetchDisabled="), epgPrefetchDisabled, '}');
  }

  @SerializedName("version")
  public final String version;
  @SerializedName("environment")
  public final String environment;
  @SerializedName("baseUrl")
  public final String baseUrl;
  @SerializedName("baseImageUrl")
  public final String baseImageUrl;
  @SerializedName("mqttUrl")
  public final String mqttUrl;
  /**
   * The JSON key is "enableMode", which differs from the field name.
   */
  @SerializedName("enableMode")
  public final EnabledMode enabledMode;
  @SerializedName("region")
  public final String region;
  @SerializedName("OttParams")
  public final OttInstalationParams ottInstalationParams;
  @SerializedName("DvbParams")
  public final DvbInstallationParams installationParams;
  /**
   * This is the only non-final field, and reassigning it changes the results of equals and
   * hashCode.
   */
  @SerializedName("assistantCloudToCloud")
  public Object assistantCloudToCloud;
  @SerializedName("epgPrefetchDisabled")
  public final boolean epgPrefetchDisabled;
  public final Map settings;

  public enum EnabledMode {
    OTT, 
    DVB;
  }
}
