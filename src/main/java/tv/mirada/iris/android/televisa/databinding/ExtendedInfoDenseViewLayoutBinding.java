package tv.mirada.iris.android.televisa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import tv.mirada.iris.android.inspire.izzigo.R;
import tv.mirada.iris.screens.extendedinfo.ExtendedInfoDenseBinding;

/**
 * The views of extended_info_dense_view_layout that the dense form of the details page keeps: its
 * background image (which a layout may leave out) and its content image. Binding checks the other
 * views of the page (ExtendedInfoDenseBinding) without keeping them.
 */
public final class ExtendedInfoDenseViewLayoutBinding implements ViewBinding {
    @Nullable
    public final ImageView backgroundImage;

    @NonNull
    public final ImageView contentImage;

    public ExtendedInfoDenseViewLayoutBinding(@Nullable ImageView backgroundImage, @NonNull ImageView contentImage) {
        this.backgroundImage = backgroundImage;
        this.contentImage = contentImage;
    }

    /**
     * The root is not kept: it is the parent of the page's scroll view, above the content image.
     */
    @Override
    @NonNull
    public View getRoot() {
        View view = contentImage;
        ViewParent parent = view.getParent();
        while (parent instanceof View) {
            if (view.getId() == R.id.scrollView) {
                return (View) parent;
            }
            view = (View) parent;
            parent = view.getParent();
        }
        return view;
    }

    @NonNull
    public static ExtendedInfoDenseViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ExtendedInfoDenseViewLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.extended_info_dense_view_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ExtendedInfoDenseViewLayoutBinding bind(@NonNull View rootView) {
        return ExtendedInfoDenseBinding.Companion.getINSTANCE().invoke(rootView);
    }
}
