/*
 * Listens for user service notifications and, on type 400, unregisters itself from the global user
 * service, which is not necessarily its own userService field.
 */
package tv.mirada.iris.domain.user;

import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface;
import tv.mirada.iris.android.androidinterface.service.ServiceListener;
import tv.mirada.iris.android.androidinterface.service.ServiceNotification;
import tv.mirada.iris.android.androidinterface.service.UserService;

public class LogoutUseCase implements ServiceListener {
    public interface Listener {
        // No members
    }

    public UserService userService;

    @Override
    public void onNotification(final ServiceNotification serviceNotification) {
        if (serviceNotification.type == 400) {
            AndroidIrisInterface.userService.removeListener(this);
        }
    }
}
