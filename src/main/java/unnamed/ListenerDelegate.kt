package unnamed

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A listener property: holds the listener set, starting from initial, and tells onChanged (when
 * given) each new one along with the owner of the property.
 */
class ListenerDelegate<T>(
    initial: T?,
    private val onChanged: ((owner: Any, listener: T?) -> Unit)?,
    private val owner: Any
) : ReadWriteProperty<Any?, T?> {

    private var listener: T? = initial

    override fun getValue(thisRef: Any?, property: KProperty<*>): T? = listener

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        listener = value
        onChanged?.invoke(owner, value)
    }
}
