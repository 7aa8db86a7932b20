package tv.mirada.iris.android.androidinterface.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.Objects;

/**
 * Subscriber settings of the logged-in user. profile holds the subscriber's JSON settings as text.
 *
 * id is subscriberId, cooldown is ottCooldown and remaining is ottRemaining. pinToAddProfiles and
 * isPinEnabled read createProfilePinRequired. zipCode and zipcode are separate fields. Equality
 * compares every field.
 */
public class Subscriber implements Serializable {
    public String subscriberId;
    public String pin;
    public Integer parentalControl;
    public String lastModified;
    public String profile;
    public String zipCode;
    public String zipcode;
    public Boolean purchaseNeedsPIN;
    public Boolean createProfilePinRequired;
    public String usage;
    public String type;
    public String region;
    public Integer maxOTTDevices;
    public Integer ottCooldown;
    public Integer ottRemaining;
    public String subscriptionDate;
    public Integer avatarId;
    public String language;
    public Boolean antiAutoplay;
    public Boolean antiEpileptic;

    public Subscriber() {
    }

    public String getId() {
        return subscriberId;
    }

    public void setId(String id) {
        this.subscriberId = id;
    }

    public Integer getCooldown() {
        return ottCooldown;
    }

    public void setCooldown(Integer cooldown) {
        this.ottCooldown = cooldown;
    }

    public Integer getRemaining() {
        return ottRemaining;
    }

    public void setRemaining(Integer remaining) {
        this.ottRemaining = remaining;
    }

    public Boolean getPinToAddProfiles() {
        return createProfilePinRequired;
    }

    public Boolean isPinEnabled() {
        return createProfilePinRequired;
    }

    /**
     * The profile parsed as JSON, or null when there is none or it is not valid JSON.
     */
    public JSONObject getProfile() {
        if (profile == null) {
            return null;
        }
        try {
            return new JSONObject(profile);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The profile parsed as JSON; empty when there is none or it is not valid JSON.
     */
    public JSONObject profileJson() {
        JSONObject json = getProfile();
        return json != null ? json : new JSONObject();
    }

    /**
     * The subscriber settings, which live in the profile. Null as for getProfile().
     */
    public JSONObject settings() {
        return getProfile();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Subscriber that = (Subscriber) o;
        return Objects.equals(subscriberId, that.subscriberId)
                && Objects.equals(pin, that.pin)
                && Objects.equals(parentalControl, that.parentalControl)
                && Objects.equals(lastModified, that.lastModified)
                && Objects.equals(profile, that.profile)
                && Objects.equals(zipCode, that.zipCode)
                && Objects.equals(zipcode, that.zipcode)
                && Objects.equals(purchaseNeedsPIN, that.purchaseNeedsPIN)
                && Objects.equals(createProfilePinRequired, that.createProfilePinRequired)
                && Objects.equals(usage, that.usage)
                && Objects.equals(type, that.type)
                && Objects.equals(region, that.region)
                && Objects.equals(maxOTTDevices, that.maxOTTDevices)
                && Objects.equals(ottCooldown, that.ottCooldown)
                && Objects.equals(ottRemaining, that.ottRemaining)
                && Objects.equals(subscriptionDate, that.subscriptionDate)
                && Objects.equals(avatarId, that.avatarId)
                && Objects.equals(language, that.language)
                && Objects.equals(antiAutoplay, that.antiAutoplay)
                && Objects.equals(antiEpileptic, that.antiEpileptic);
    }

    @Override
    public int hashCode() {
        return Objects.hash(subscriberId, pin, parentalControl, lastModified, profile, zipCode, zipcode,
                purchaseNeedsPIN, createProfilePinRequired, usage, type, region, maxOTTDevices,
                ottCooldown, ottRemaining, subscriptionDate, avatarId, language, antiAutoplay,
                antiEpileptic);
    }
}
