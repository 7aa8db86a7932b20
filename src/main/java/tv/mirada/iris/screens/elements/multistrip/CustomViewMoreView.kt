package tv.mirada.iris.screens.elements.multistrip

import android.content.Context
import android.view.Gravity

import androidx.appcompat.widget.AppCompatTextView

import tv.mirada.iris.android.androidinterface.model.ElementsCell
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.presenters.model.ElementsNode

/**
 * The button under a strip of a multistrip for its link node ("view all") or its remove node.
 * index is the number of cells of the multistrip before that node.
 */
class CustomViewMoreView(context: Context) : AppCompatTextView(context) {

    private var node: ElementsNode? = null
    private var index = MultistripHandheldComponentView.DEFAULT_INDEX

    init {
        gravity = Gravity.CENTER_VERTICAL
        isClickable = true
        isFocusable = true
    }

    /**
     * Shows what the node does: a link opens the whole list, a remove node takes the strip off.
     */
    fun setElementsNode(node: ElementsNode) {
        this.node = node
        text = when (node.cell.type) {
            ElementsCell.Type.DELETE -> context.getString(R.string.container_magazine_remove_strip_button_text)
            else -> context.getString(R.string.view_all)
        }
    }

    fun setIndex(index: Int) {
        this.index = index
    }
}
