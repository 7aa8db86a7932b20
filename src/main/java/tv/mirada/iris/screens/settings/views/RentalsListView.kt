package tv.mirada.iris.screens.settings.views

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.ListView

class RentalsListView(context: Context, attrs: AttributeSet?) : ListView(context, attrs) {
    private var lastCount: Int = 0

    // grows the list to the height of all its rows whenever the item count changes
    protected override fun onDraw(canvas: Canvas) {
        if (count != lastCount) {
            lastCount = count
            val lp = layoutParams
            // Assumes every row is as tall as the first child. For example, 4 rows of 60 px give
            // 240 px, and an empty list gives 0.
            lp.height = lastCount * (if (lastCount > 0) getChildAt(0).height else 0)
            layoutParams = lp
        }
        super.onDraw(canvas)
    }

}
