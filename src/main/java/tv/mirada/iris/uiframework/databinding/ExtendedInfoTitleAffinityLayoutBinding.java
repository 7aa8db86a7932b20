/*
 * View binding over a LinearLayout root that exposes the affinity label. bind requires both the
 * affinity icon and the affinity label to be present among the root's children before it builds
 * the binding.
 */
package tv.mirada.iris.uiframework.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.mirada.iris.android.inspire.izzigo.R;

public final class ExtendedInfoTitleAffinityLayoutBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView affinityLabel;

    public ExtendedInfoTitleAffinityLayoutBinding(@NonNull LinearLayout rootView,
            @NonNull TextView affinityLabel) {
        this.rootView = rootView;
        this.affinityLabel = affinityLabel;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ExtendedInfoTitleAffinityLayoutBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        // id holds the lookup that ran last, so when a view is missing, the break exits with that
        // id and the exception can name the absent resource.
        missingId: {
        id = R.id.affinityIcon;
        ImageView affinityIcon = ViewBindings.findChildViewById(rootView, R.id.affinityIcon);
        if (affinityIcon == null) {
            break missingId;
        }

        id = R.id.affinityLabel;
        TextView affinityLabel = ViewBindings.findChildViewById(rootView, R.id.affinityLabel);
        if (affinityLabel == null) {
            break missingId;
        }

        // The cast requires the bound root to be a LinearLayout; any other view type throws
        // ClassCastException.
        return new ExtendedInfoTitleAffinityLayoutBinding((LinearLayout) rootView, affinityLabel
        );
        }
        String missingId = rootView.getResources().getResourceName(id);
        // A missing required child makes bind fail with the resource name instead of returning a
        // partial binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
