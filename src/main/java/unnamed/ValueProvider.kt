package unnamed

import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.domain.parental.ParentalControlImpl

/**
 * A value read from the current state, chosen by [index]:
 * 0, held by DynamicConfigurationApiClient, and 1, held by ProfileApiClient, which read nothing
 * from it and give null;
 * 2, the account's parental rating limit for ParentalControlImpl: the subscriber's parental
 * control level of the logged-in user, null without one.
 */
class ValueProvider(private val index: Int) : ParentalControlImpl.RatingProvider {

    override fun getRating(): Int? = when (index) {
        0, 1 -> null
        2 -> AndroidIrisInterface.userService?.currentUser?.subscriber?.parentalControl
        else -> throw IllegalArgumentException("Unknown value $index")
    }
}
