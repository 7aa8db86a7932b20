package unnamed

import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface

/**
 * A mode flag read on each call, chosen by [index]:
 * 0, restrictive mode for RestrictiveModeInterceptor: true while no user is logged in;
 * 1 (ElementsApiClient), 2 (TvInfoIncludeAdultInterceptor) and 3 (PurchasesApiClient), adult mode:
 * true when the logged-in user may see adult content.
 */
class ModeProvider(private val index: Int) : () -> Boolean {

    override fun invoke(): Boolean = when (index) {
        0 -> AndroidIrisInterface.userService?.isLoggedIn() != true
        1, 2, 3 -> AndroidIrisInterface.userService?.currentUser?.adult == true
        else -> throw IllegalArgumentException("Unknown mode $index")
    }
}
