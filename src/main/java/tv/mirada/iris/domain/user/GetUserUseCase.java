package tv.mirada.iris.domain.user;

import tv.mirada.iris.android.androidinterface.service.UserService;

/**
 * Gives the screens the user service, to ask whether someone is logged in and who.
 */
public class GetUserUseCase {
    public final UserService userService;

    public GetUserUseCase(final UserService userService) {
        this.userService = userService;
    }
}
