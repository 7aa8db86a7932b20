/*
 * A touch listener for the search bar, implementing View.OnTouchListener through a final onTouch.
 */
package tv.mirada.iris.android.androidcomponents.common;

import android.view.MotionEvent;
import android.view.View;

class IrisSearchViewActionBarTouchListener  implements View.OnTouchListener{
    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        throw null;
    }
}
