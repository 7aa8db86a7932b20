package tv.mirada.iris.assembler

import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.domain.UserFeaturesUseCase
import tv.mirada.iris.domain.user.GetUserUseCase

/**
 * Builds the use cases that the screens are given. They read the platform's services, so they
 * are built on first use, after AndroidIrisInterface.initialize.
 */
class UseCaseAssembler {

    companion object {
        private val userUseCaseInstance by lazy { GetUserUseCase(AndroidIrisInterface.userService!!) }

        /**
         * Which features the user has comes from the user's own feature list; an impulse
         * subscription still goes through the purchase checks.
         */
        private val userFeaturesUseCaseInstance by lazy { UserFeaturesUseCase(AndroidIrisInterface.userService!!, true, true) { } }

        @JvmStatic
        fun getUserUseCase(): GetUserUseCase = userUseCaseInstance

        @JvmStatic
        fun getUserFeaturesUseCase(): UserFeaturesUseCase = userFeaturesUseCaseInstance
    }
}
