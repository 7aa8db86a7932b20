package tv.mirada.iris.presenters.hintnotification

/**
 * The badge of unread notifications: the view shows a count, an empty one hiding the badge.
 */
interface BadgeCounterContract {

    interface View {
        fun showCount(count: String)
    }
}
