package unnamed

import android.view.View

import tv.mirada.iris.android.televisa.databinding.ExtendedInfoViewLayoutBinding
import tv.mirada.iris.screens.extendedinfo.ExtendedInfoFragment

/**
 * A click on a view of [binding] handled by [target], chosen by [index]:
 * 6, the description of a details page (ExtendedInfoFragment): a collapsed description opens in
 * full, a full one collapses again.
 */
class ChannelListClickListener(
    private val binding: Any?,
    private val target: Any?,
    private val index: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (index) {
            6 -> {
                val fragment = target as ExtendedInfoFragment
                val description = (binding as ExtendedInfoViewLayoutBinding).descriptionText
                if (description.maxLines == Int.MAX_VALUE) {
                    fragment.collapseDescription()
                } else {
                    fragment.expandDescription()
                }
            }
            else -> throw IllegalArgumentException("Unknown listener $index")
        }
    }
}
