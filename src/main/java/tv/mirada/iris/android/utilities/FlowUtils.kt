package tv.mirada.iris.android.utilities

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow

/**
 * A state flow whose value is [transform] of this flow's value, computed on each read. Collectors
 * get each transformed value that differs from the previous one.
 */
fun <T, R> StateFlow<T>.derive(transform: (T) -> R): StateFlow<R> {
    val source = this
    return object : StateFlow<R> {
        override val value: R
            get() = transform(source.value)

        override val replayCache: List<R>
            get() = listOf(value)

        override suspend fun collect(collector: FlowCollector<R>): Nothing {
            var emitted = false
            var last: R? = null
            source.collect {
                val derived = transform(it)
                if (!emitted || derived != last) {
                    emitted = true
                    last = derived
                    collector.emit(derived)
                }
            }
        }
    }
}
