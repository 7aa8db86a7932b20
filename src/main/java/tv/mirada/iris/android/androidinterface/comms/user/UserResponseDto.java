package tv.mirada.iris.android.androidinterface.comms.user;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import tv.mirada.iris.android.androidinterface.comms.ChannelListDto;
import tv.mirada.iris.android.androidinterface.comms.GenericResponseDto;

/**
 * User response DTO used inside {@link UserApiClient}.
 */
public class UserResponseDto extends GenericResponseDto
{
    /**
     * Last modification timestamp.
     */
    @SerializedName("lastModified")
    String lastModified;
    /**
     * User name shown to the user.
     */
    @SerializedName("name")
    String name;
    /**
     * User email.
     */
    @SerializedName("email")
    String email;
    /**
     * User mobile.
     */
    @SerializedName("mobile")
    String mobile;
    /**
     * User favorites channel ID list.
     */
    @SerializedName("cli")
    ChannelListDto favourites;
    /**
     * User Blocked channel ID list.
     */
    @SerializedName("blo")
    ChannelListDto blockedChannels;
    /**
     * Subscriber ID.
     */
    @SerializedName("subscriberId")
    String subscriberId;
    /**
     * Profile group name.
     */
    @SerializedName("profileGroup")
    String profileGroup;
    /**
     * User profile json.
     */
    @SerializedName("profile")
    String profile;
    /**
     * Subscriber region.
     */
    @SerializedName("region")
    String region;
    /**
     * User endpoint object.
     */
    @SerializedName("ept")
    EndpointDto endpoint;
    /**
     * The subscriber operator ID list.
     */
    @SerializedName("oli")
    ArrayList<String> operatorList;
    /**
     * The subscriber features.
     */
    @SerializedName("fea")
    ArrayList<String> features;
    /**
     * Parental control enabled flag.
     */
    @SerializedName("parentalEnabled")
    boolean parentalEnabled;
    /**
     * Vip flag.
     */
    @SerializedName("vip")
    boolean vip;
    /**
     * Partition ID.
     */
    @SerializedName("partition")
    String partition;
    /**
     * Whether the profile creation was skipped.
     */
    @SerializedName("skippedProfileCreation")
    boolean skippedProfileCreation;
    /**
     * User usage.
     */
    @SerializedName("usage")
    String usage;
    /**
     * User session token.
     */
    @SerializedName("userSessionToken")
    public String userSessionToken;

    static public class EndpointDto
    {
        @SerializedName("dft")
        DoForwardTo defaultEndPoint;
    }

    static public class DoForwardTo
    {
        @SerializedName("host")
        String host;
        @SerializedName("port")
        String port;
        @SerializedName("burl")
        String burl;
        @SerializedName("par")
        String par;
        @SerializedName("prot")
        String prot;
    }
}
