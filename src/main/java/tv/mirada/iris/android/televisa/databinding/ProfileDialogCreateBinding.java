/*
 * Wraps the create-profile dialog's LinearLayout root with its avatar image and name field. bind
 * looks up the image first and then the field, and constructs the binding once both exist; the
 * first absent one in that order is the one reported.
 */
package tv.mirada.iris.android.televisa.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.mirada.iris.android.inspire.izzigo.R;

/**
 * The views of profile_dialog_create: the avatar, which opens the avatar choice, and the name field.
 */
public final class ProfileDialogCreateBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView imageAvatar;

    @NonNull
    public final EditText profileName;

    /**
     * Private; bind is the only caller, after both views were found.
     */
    private ProfileDialogCreateBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView imageAvatar,
            @NonNull EditText profileName) {
        this.rootView = rootView;
        this.imageAvatar = imageAvatar;
        this.profileName = profileName;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Every view must be found under rootView, or a NullPointerException names the first missing
     * one.
     */
    @NonNull
    public static ProfileDialogCreateBinding bind(@NonNull View rootView) {
        // After a break it holds the failed id: imageAvatar when both views are absent, since the
        // image is checked first.
        int id;
        missingId: {
            id = R.id.imageAvatar;
            // findChildViewById searches below rootView, not rootView itself.
            ImageView imageAvatar = ViewBindings.findChildViewById(rootView, id);
            if (imageAvatar == null) {
                break missingId;
            }

            id = R.id.profileName;
            EditText profileName = ViewBindings.findChildViewById(rootView, id);
            if (profileName == null) {
                break missingId;
            }

            // The root must be a LinearLayout for this cast, or it throws ClassCastException.
            return new ProfileDialogCreateBinding((LinearLayout) rootView, imageAvatar, profileName);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
