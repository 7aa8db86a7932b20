package unnamed

import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface

/**
 * A mode flag read on each call, chosen by [index]:
 * 0, restrictive mode for RestrictiveModeInterceptor: true while no user is logged in;
 * 1 (ElementsApiClient), 2 (TvInfoIncludeAdultInterceptor) and 3 (PurchasesApiClient), adult mode:
 * true when a user is logged in whose account does not deny adult content (the user answer of this
 * version carries no adult flag, so adult titles are fetched and parental control decides).
 */
class ModeProvider(private val index: Int) : () -> Boolean {

    override fun invoke(): Boolean = when (index) {
        0 -> AndroidIrisInterface.userService?.isLoggedIn() != true
        1, 2, 3 -> AndroidIrisInterface.userService?.currentUser?.let { it.adult != false } == true
        else -> throw IllegalArgumentException("Unknown mode $index")
    }
}
