package tv.mirada.iris.domain.user;

import tv.mirada.iris.android.androidinterface.model.User;
import tv.mirada.iris.android.androidinterface.service.UserService;

/**
 * The logged-in user with the subscriber's settings (whether the household PIN is asked for, and
 * so on); null when nobody is logged in.
 */
public class GetSubscriberUseCase {

    private final UserService userService;

    public GetSubscriberUseCase(UserService userService) {
        this.userService = userService;
    }

    public UserService getUserService() {
        return userService;
    }

    public User getSubscriber() {
        return userService.currentUser;
    }
}
