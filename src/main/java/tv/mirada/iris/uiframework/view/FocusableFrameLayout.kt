/*
 * A frame layout that hands its focus visuals to a FocusEffect built from its XML attributes. The
 * effect is notified on focus changes and paints after the children.
 */
package tv.mirada.iris.uiframework.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.FrameLayout
import unnamed.FocusEffect

open class FocusableFrameLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs, 0, 0) {

    val focusEffect = FocusEffect(context, attrs)

    public override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)

        // Drawing after super places the effect on top of every child view.
        focusEffect.draw(this, canvas)
    }

    public override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)

        // Runs after the base handling and passes the view rather than gainFocus, so the effect
        // must read the focus state from the view.
        focusEffect.onFocusChanged(this)
    }
}
