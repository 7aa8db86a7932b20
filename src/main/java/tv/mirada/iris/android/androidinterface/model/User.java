package tv.mirada.iris.android.androidinterface.model;

import org.json.JSONException;
import org.json.JSONObject;

import tv.iris.logger.model.SondaStatus;
import tv.mirada.iris.android.androidinterface.comms.UserResponse;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * The logged-in user. profile and settings hold JSON objects as text.
 *
 * Several values are also read under other names: sessionToken and token are authToken;
 * renewSessionToken is refreshToken; timeZoneId and timezone are timezoneId; defaultEndpoint is
 * endpoint; parentalLockEnabled is parentalEnabled. id and userId are separate fields.
 */
public class User implements Serializable {
    public String id;
    public String userId;
    public String username;
    public String name;
    public String authToken;
    public String refreshToken;
    public String email;
    public String mobile;
    public String subscriberId;
    public Subscriber subscriber;
    public String region;
    public String partition;
    public String usage;
    public String timezoneId;
    public String geoID;
    public Date lastModified;
    public Date subscriptionDate;
    public String profile;
    public String profileGroup;
    public String settings;
    public Boolean vip;
    public Boolean adult;
    public Boolean parentalEnabled;
    public String parentalPin;
    public Boolean skippedProfileCreation;
    public Endpoint endpoint;
    public List<Object> operatorList;
    public List<Object> features;
    public SondaStatus sondaStatus = new SondaStatus();
    public String favouriteChannelListId;
    public String blockedChannelListId;
    public String channelListId;
    public String secondaryChannelListId;
    public String householdId;
    public String partnerId;
    public String operatorId;
    public String accountId;
    public String accountType;
    public String accountStatus;
    public Integer deviceLimit;
    public String fingerprintText;

    public User(String username, String sessionToken) {
        this.username = username;
        // The name is the user name until the platform gives another.
        this.name = username;
        this.authToken = sessionToken;
    }

    public String getSessionToken() {
        return authToken;
    }

    public void setSessionToken(String sessionToken) {
        this.authToken = sessionToken;
    }

    public String getToken() {
        return authToken;
    }

    public String getRenewSessionToken() {
        return refreshToken;
    }

    public void setRenewSessionToken(String renewSessionToken) {
        this.refreshToken = renewSessionToken;
    }

    public String getTimeZoneId() {
        return timezoneId;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timezoneId = timeZoneId;
    }

    public String getTimezone() {
        return timezoneId;
    }

    public Endpoint getDefaultEndpoint() {
        return endpoint;
    }

    public void setDefaultEndpoint(Endpoint defaultEndpoint) {
        this.endpoint = defaultEndpoint;
    }

    public Boolean getParentalLockEnabled() {
        return parentalEnabled;
    }

    public void setParentalLockEnabled(Boolean parentalLockEnabled) {
        this.parentalEnabled = parentalLockEnabled;
    }

    public Boolean isVip() {
        return vip;
    }

    /**
     * The profile parsed as JSON; empty when there is none or it is not valid JSON.
     */
    public JSONObject profileJson() {
        return parse(profile);
    }

    /**
     * The user attributes, such as "audLanPref" and "subLangPref", which live in the profile.
     * Never null.
     */
    public JSONObject getAttributes() {
        return parse(profile);
    }

    /**
     * The settings parsed as JSON; empty when there are none or they are not valid JSON.
     */
    public JSONObject parsedSettings() {
        return parse(settings);
    }

    /**
     * A user response carrying this user's stored account data, for a login that renews the
     * session without fetching the user again.
     */
    public UserResponse toUserResponse() {
        UserResponse response = new UserResponse();
        response.email = email;
        response.mobile = mobile;
        response.lastModified = lastModified;
        response.subscriberId = subscriberId;
        response.profileGroup = profileGroup;
        response.region = region;
        response.endpoint = endpoint;
        response.partition = partition;
        response.usage = usage;
        return response;
    }

    private static JSONObject parse(String json) {
        if (json != null) {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                // an unreadable value reads as empty
            }
        }
        return new JSONObject();
    }
}
