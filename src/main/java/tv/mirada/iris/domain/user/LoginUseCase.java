package tv.mirada.iris.domain.user;

import tv.mirada.iris.android.androidinterface.comms.LoginResponse;
import tv.mirada.iris.android.androidinterface.service.ServiceException;
import tv.mirada.iris.android.androidinterface.service.UserService;

/**
 * Logs a user in through the user service. It blocks: run it off the main thread.
 */
public class LoginUseCase {
    public final UserService userService;

    public LoginUseCase(final UserService userService) {
        this.userService = userService;
    }

    /**
     * A new log-in with this user name and password; a refused or failed one throws the user
     * service's ServiceException.
     */
    public LoginResponse login(final String username, final String password) throws ServiceException {
        return userService.login(username, password, false);
    }
}
