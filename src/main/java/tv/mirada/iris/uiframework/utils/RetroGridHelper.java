/*
 * Reports whether the retro grid may be used. It returns false when there is no user service or no
 * current user. Otherwise it returns the catch-up availability that UserFeaturesUseCase computes
 * from the user service and the catch-up and retro-grid capability flags.
 */
package tv.mirada.iris.uiframework.utils;

import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface;
import tv.mirada.iris.android.androidinterface.service.UserService;
import tv.mirada.iris.domain.UserFeaturesUseCase;
import tv.mirada.iris.uiframework.core.CapabilityDecisions;

import unnamed.UserFeaturesConfig;

public class RetroGridHelper {
    public static boolean canUseRetroGrid() {
        UserService userService = AndroidIrisInterface.userService;
        if (userService != null && userService.currentUser != null) {
            return new UserFeaturesUseCase(
                    userService,
                    CapabilityDecisions.getInstance().isCatchupEnabled(),
                    CapabilityDecisions.getInstance().isRetroGridEnabled(),
                    new UserFeaturesConfig()
                    )
                    .isCatchupAvailable();
        }
        return false;
    }
}
