/*
 * A vertical, non-reversed LinearLayoutManager whose scroll checks combine a scrollEnabled flag
 * with the superclass answer. The flag is final and set to true, so scrolling follows the
 * superclass.
 */
package tv.mirada.iris.android.androidcomponents.common;

import androidx.recyclerview.widget.LinearLayoutManager;

public class ScrollEnableLinearLayoutManager extends LinearLayoutManager {
    /**
     * Always true from the constructor, so canScrollHorizontally and canScrollVertically return
     * whatever the superclass returns.
     */
    public final boolean scrollEnabled;

    public ScrollEnableLinearLayoutManager() {
        // Passes a null Context along with vertical orientation and no reversed layout.
        super(null, LinearLayoutManager.VERTICAL, false);
        scrollEnabled = true;
    }

    @Override
    public final boolean canScrollHorizontally() {
        return scrollEnabled && super.canScrollHorizontally();
    }

    @Override
    public final boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }
}
