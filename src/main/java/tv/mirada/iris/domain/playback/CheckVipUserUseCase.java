/*
 * Reads the current user from the static user service and reports VIP only when that user exists
 * and its VIP flag is true.
 */
package tv.mirada.iris.domain.playback;

import tv.mirada.iris.android.androidinterface.model.User;
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface;

/**
 * Tells whether the signed-in user is a VIP user.
 */
public class CheckVipUserUseCase {

    public CheckVipUserUseCase() {
    }

    public final boolean isVipUser() {
        User user = AndroidIrisInterface.userService != null
                ? AndroidIrisInterface.userService.currentUser : null;
        // A null VIP flag counts as not VIP.
        return user != null && Boolean.TRUE.equals(user.isVip());
    }
}
