/*
 * Session callbacks for user-bound services; user removal does nothing by default, so implementers
 * only handle login and profile changes.
 */
package tv.mirada.iris.android.androidinterface.service;

import tv.mirada.iris.android.androidinterface.model.User;
import tv.mirada.iris.android.androidinterface.model.profiles.Profile;

public interface UserSessionBasedService extends UserSessionRemovedListener {
    void onUserLoggedIn(User u);
    void onProfileChanged(Profile p);

    default void onUserRemoved(User u) {
        //NO-OP
    }
}
