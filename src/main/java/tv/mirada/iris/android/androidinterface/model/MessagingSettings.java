/*
 * Holds connection settings for a messaging endpoint, namely a URI, client id, user, password and
 * environment name, with value equality over all five fields and a copy constructor.
 */
package tv.mirada.iris.android.androidinterface.model;

import java.io.Serializable;
import java.util.Objects;

import unnamed.TextJoiner;

public class MessagingSettings implements Serializable {
    public String uri;
    public String clientId;
    public String user;
    public String password;
    public String environment;

        /**
         * Copy all the fields from specified messaging settings instance.
         *
         * @param messagingSettings The messaging settings instance to copy from.
         */
        public MessagingSettings(final MessagingSettings messagingSettings) {
            // A null argument throws NullPointerException; the copy shares the same String
            // objects, which cannot change, so later edits to either instance's fields do not
            // affect the other.
            this.uri = messagingSettings.uri;
            this.clientId = messagingSettings.clientId;
            this.user = messagingSettings.user;
            this.password = messagingSettings.password;
            this.environment = messagingSettings.environment;
        }

    public MessagingSettings() {}

    @Override
    public final boolean equals(final Object o) {
        if(this==o)return true;
        // Requires the exact class, so a subclass instance never equals a plain MessagingSettings.
        if(o==null || getClass()!=o.getClass())return false;
        MessagingSettings that=(MessagingSettings) o;
        return Objects.equals(this.uri,that.uri) && Objects.equals(this.clientId,that.clientId) && Objects.equals(this.user,that.user) && Objects.equals(this.password,that.password) && Objects.equals(this.environment,that.environment);
    }


    @Override
    public final int hashCode() {
        return Objects.hash(this.uri,this.clientId,this.user,this.password,this.environment);
    }

    @Override
    public final String toString() {
        // The password prints as "****" when set and as null otherwise, so the text does not
        // reveal it; the other fields appear as stored.
        return TextJoiner.finish(new StringBuilder("MessagingSettings{uri='").append(uri).append("', clientId='").append(clientId).append("', user='").append(user).append("', password='").append(password == null ? null : "****").append("', environment='"), environment, "'}");
    }
}
