package tv.mirada.iris.screens.elements.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import tv.mirada.iris.uiframework.utils.dpToPx

class CircleIndicator(context: Context, attributeSet: AttributeSet): LinearLayout(context, attributeSet)
{
	var selectedIndex = 0
		private set

	/**
	 * Dot sizes are converted from dp to pixels once. The selected dot is larger, 9dp against 7dp.
	 */
	private val unselectedSize = dpToPx(7F, this.resources)
	private val selectedSize = dpToPx(9F, this.resources)

	companion object
}
