package tv.mirada.iris.android.androidinterface.comms.unifiedpolling;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * Unified polling DTO used inside {@link UnifiedPollingResponseDto} and in the update check request.
 */
class EndpointDto
{
    /**
     * Endpoint name.
     */
    @SerializedName("typ")
    String name;
    /**
     * Endpoint version.
     */
    @SerializedName("lastSync")
    String version;
    /**
     * Inline value.
     */
    @SerializedName("inline")
    boolean inline;
    /**
     * Summary of the last sync.
     */
    @SerializedName("lastSyncSummary")
    public JsonElement summary;

    public EndpointDto()
    {
    }

    @Override
    public final String toString()
    {
        return "EndpointDto{" +
               "inline=" + inline +
               ", version='" + version + '\'' +
               ", name='" + name + '\'' +
               ", summary='" + summary + '\'' +
               '}';
    }
}
