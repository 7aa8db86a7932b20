package tv.mirada.iris.uiframework.components.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Shows the banners of an [AdsAdapter] one at a time. [position] counts on without end; the banner
 * shown is position modulo the number of banners. Each change is told to [onItemChange].
 */
class BannerTriptychView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    var onItemChange: (Int) -> Unit = {}

    /** The space kept on each side of the banner, in pixels. */
    var itemMargins: Int = 0
        set(value) {
            field = value
            setPadding(value, paddingTop, value, paddingBottom)
        }

    var viewHolder: AdViewHolder? = null
        private set

    var adapter: AdsAdapter? = null
        set(value) {
            field?.onItemsChanged = {}
            viewHolder?.clear()
            removeAllViews()
            viewHolder = null
            field = value
            value?.let { adapter ->
                adapter.onItemsChanged = { bindCurrent() }
                viewHolder = adapter.createViewHolder(this).also { addView(it.itemView) }
                bindCurrent()
            }
        }

    var position: Int = 0
        set(value) {
            field = value
            bindCurrent()
        }

    fun scrollToNext() {
        position += 1
    }

    private fun bindCurrent() {
        val adapter = adapter ?: return
        val holder = viewHolder ?: return
        if (adapter.items.isEmpty()) return
        adapter.bindViewHolder(holder, position)
        onItemChange(position)
    }
}
