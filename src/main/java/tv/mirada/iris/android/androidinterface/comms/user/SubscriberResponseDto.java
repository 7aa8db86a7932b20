package tv.mirada.iris.android.androidinterface.comms.user;

import com.google.gson.annotations.SerializedName;

import tv.mirada.iris.android.androidinterface.comms.GenericResponseDto;

/**
 * Subscriber response DTO used inside {@link UserApiClient}.
 */
public class SubscriberResponseDto extends GenericResponseDto
{
    @SerializedName("subscriberId")
    String subscriberId;
    /**
     * Subscriber PIN.
     */
    @SerializedName("pin")
    String pin;
    /**
     * Last modification timestamp.
     */
    @SerializedName("lastModified")
    String lastModified;
    /**
     * Subscriber profile json.
     */
    @SerializedName("profile")
    String profile;
    @SerializedName("zipCode")
    String zipCode;
    @SerializedName("purchaseNeedsPIN")
    Boolean purchaseNeedsPIN;
    @SerializedName("createProfilePinRequired")
    Boolean createProfilePinRequired;
    @SerializedName("usage")
    String usage;
    @SerializedName("type")
    String type;
    @SerializedName("region")
    String region;
    /**
     * OTT devices that may still be provisioned.
     */
    @SerializedName("ottRemaining")
    Integer ottRemaining;
    /**
     * Cooldown between OTT provisionings.
     */
    @SerializedName("ottCooldown")
    Integer ottCooldown;
    @SerializedName("maxOTTDevices")
    Integer maxOTTDevices;
}
