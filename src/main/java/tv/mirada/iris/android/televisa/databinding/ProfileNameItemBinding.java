/*
 * Wraps a LinearLayout holding the profile name field. inflate builds profile_name_item with no
 * parent and passes it to bind, which finds the field and wraps it together with its root.
 */
package tv.mirada.iris.android.televisa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.mirada.iris.android.androidcomponents.common.IrisEditText;
import tv.mirada.iris.android.inspire.izzigo.R;

/**
 * The views of profile_name_item: the profile name field.
 */
public final class ProfileNameItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final IrisEditText profileName;

    /**
     * Private; reached only through bind once the field was found.
     */
    private ProfileNameItemBinding(@NonNull LinearLayout rootView, @NonNull IrisEditText profileName) {
        this.rootView = rootView;
        this.profileName = profileName;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflated with a null parent, so the root gets no layout parameters from a container and is
     * not attached; the caller places it.
     */
    @NonNull
    public static ProfileNameItemBinding inflate(@NonNull LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.profile_name_item, null, false);
        return bind(root);
    }

    /**
     * The name field must be found under rootView, or a NullPointerException names its id.
     */
    @NonNull
    public static ProfileNameItemBinding bind(@NonNull View rootView) {
        int id = R.id.profileName;
        // Searches the descendants of rootView only.
        IrisEditText profileName = ViewBindings.findChildViewById(rootView, id);
        if (profileName == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // rootView must be a LinearLayout or the cast throws ClassCastException.
        return new ProfileNameItemBinding((LinearLayout) rootView, profileName);
    }
}
