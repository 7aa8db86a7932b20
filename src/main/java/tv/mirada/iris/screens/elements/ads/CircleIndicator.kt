package tv.mirada.iris.screens.elements.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import kotlin.math.roundToInt
import tv.mirada.iris.uiframework.utils.dpToPx

class CircleIndicator(context: Context, attributeSet: AttributeSet): LinearLayout(context, attributeSet)
{
	var selectedIndex = 0

	/**
	 * Dot sizes are converted from dp to pixels once. The selected dot is larger, 9dp against 7dp.
	 */
	private val unselectedSize = dpToPx(7F, this.resources)
	private val selectedSize = dpToPx(9F, this.resources)

	/** The size of a dot (the unselected size) and the space between two dots, in pixels. */
	val dotSize: Int get() = unselectedSize.roundToInt()
	val dotSpacing: Int get() = (selectedSize - unselectedSize).roundToInt() + dpToPx(4, this.resources)

	companion object
}
