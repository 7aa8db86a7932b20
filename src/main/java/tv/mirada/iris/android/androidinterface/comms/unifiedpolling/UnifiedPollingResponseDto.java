package tv.mirada.iris.android.androidinterface.comms.unifiedpolling;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Unified polling response DTO.
 */
class UnifiedPollingResponseDto
{
    /**
     * Version number.
     */
    @SerializedName("ver")
    long version;
    /**
     * Synchronization date.
     */
    @SerializedName("dat")
    String synchronizationDate;
    /**
     * Status code.
     */
    @SerializedName("err")
    int error;
    /**
     * Status message.
     */
    @SerializedName("mes")
    String message;
    /**
     * Polling interval in seconds.
     */
    @SerializedName("icc")
    int refreshDelayInSeconds;
    /**
     * Map of polling intervals for each status BACKGROUND, ACTIVE, ... in seconds.
     */
    @SerializedName("iccStatus")
    Map<String, Integer> refreshDelaysByStatus;
    /**
     * Updated endpoints.
     */
    @SerializedName("res")
    EndpointDto[] updatedEndpoints;

    public UnifiedPollingResponseDto()
    {
    }
}
