package tv.mirada.iris.android.androidinterface.comms.user;

import com.google.gson.annotations.SerializedName;

import tv.mirada.iris.android.androidinterface.comms.GenericResponseDto;

/**
 * OAuth2 token response DTO used inside the session package's LoginWithOAuth2.
 */
public class AuthResponseDto extends GenericResponseDto
{
    /**
     * User session token, used to fetch the user.
     */
    @SerializedName("session")
    public String session;
    /**
     * Token that renews the session.
     */
    @SerializedName("refresh_token")
    public String refresh_token;
}
