/*
 * Hosts the Cast mini controller and listens for global layout changes. The lifecycle callbacks
 * and helpers are native, and the static block prepares them before first use. A MyMiniController
 * callback receives a padding value, and it is kept in a package-visible field.
 */
package tv.mirada.iris.android.cast;

import bootstrap.ClassInitializer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController;
import com.google.android.gms.cast.framework.media.widget.MiniControllerFragment;

/**
 * Registers itself as a global layout listener, so onGlobalLayout can run after each layout pass
 * of the tree it observes.
 */
public class MyMiniControllerFragment extends MiniControllerFragment implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Receiver of setPaddingIfMiniControllerIsVisible; package-visible so code in this package can
     * set it.
     */
    MyMiniController myMiniController;
    private ImageView rewind;

    // Prepares the native methods of this class before first use.
    static {
        ClassInitializer.onInitialize(MyMiniControllerFragment.class);
    }

    private native void changeSeekTime();

    private native boolean isLiveContent(UIMediaController mediaController);

    private native void _lambda$onGlobalLayout$0();

    public static native void r9(MyMiniControllerFragment fragment);

    @Override
    public native View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public native void onDestroyView();

    @Override
    public native void onGlobalLayout();

    @Override
    public native void onViewCreated(View view, Bundle savedInstanceState);

    public native void setCastPlayerStatus(MediaStatus status);

    /**
     * Callback with one integer padding argument.
     */
    public interface MyMiniController {
        void setPaddingIfMiniControllerIsVisible(int padding);
    }
}
