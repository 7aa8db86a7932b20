package tv.mirada.iris.uiframework.domain

/**
 * The subscriptions that give access to a content: those the user has and those that could be
 * bought, and whether the content is included in what the user already has.
 */
class Subscriptions @JvmOverloads constructor(
    subscribed: List<InfoSubscription> = emptyList(),
    nonSubscribed: List<InfoSubscription> = emptyList(),
    private var included: Boolean = false
) {
    @JvmField
    val subscribedList: ArrayList<InfoSubscription> = ArrayList(subscribed)

    @JvmField
    val nonSubscribedList: ArrayList<InfoSubscription> = ArrayList(nonSubscribed)

    fun isIncluded(): Boolean = included

    /**
     * Adds the other's entries whose service is not listed yet; the content is included when
     * either says so.
     */
    fun merge(other: Subscriptions) {
        for (subscription in other.subscribedList) {
            if (subscribedList.none { it.service.id == subscription.service.id }) {
                subscribedList.add(subscription)
                nonSubscribedList.removeAll { it.service.id == subscription.service.id }
            }
        }
        for (subscription in other.nonSubscribedList) {
            if ((subscribedList + nonSubscribedList).none { it.service.id == subscription.service.id }) {
                nonSubscribedList.add(subscription)
            }
        }
        included = included || other.included
    }
}
