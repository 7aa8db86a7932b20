/*
 * View binding that only wraps a FrameLayout root and returns it from getRoot; it exposes no child
 * views.
 */
package tv.mirada.iris.uiframework.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class LoadingScreenBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    public LoadingScreenBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

}
