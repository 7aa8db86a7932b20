package tv.mirada.iris.android.androidcomponents.common;

import androidx.recyclerview.widget.LinearLayoutManager;

public class ScrollEnableLinearLayoutManager extends LinearLayoutManager {
    /**
     * Always true from the constructor, so f and g return whatever the superclass returns.
     */
    public final boolean scrollEnabled;

    public ScrollEnableLinearLayoutManager() {
        super(LinearLayoutManager.VERTICAL);
        scrollEnabled = true;
    }

    @Override
    public final boolean f() {
        return scrollEnabled && super.f();
    }

    @Override
    public final boolean g() {
        return scrollEnabled && super.g();
    }
}
