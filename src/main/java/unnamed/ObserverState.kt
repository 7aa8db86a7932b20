package unnamed

/**
 * A value held for the life of a view, and what to do with it ([callback]) when that view is
 * destroyed (ViewLifecycleOwnerObserver).
 */
class ObserverState {
    var value: Any? = null
    var callback: ((Any) -> Unit)? = null
}
