/*
 * Wraps the avatar-choice dialog's LinearLayout root and its category list; bind makes a single
 * lookup and builds the binding only when it succeeds.
 */
package tv.mirada.iris.android.televisa.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.mirada.iris.android.inspire.izzigo.R;

/**
 * The views of profile_dialog_choose_avatar: the list of avatar categories.
 */
public final class ProfileDialogChooseAvatarBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RecyclerView categoryList;

    /**
     * Private; only bind creates instances, after categoryList was found.
     */
    private ProfileDialogChooseAvatarBinding(@NonNull LinearLayout rootView,
            @NonNull RecyclerView categoryList) {
        this.rootView = rootView;
        this.categoryList = categoryList;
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
    public static ProfileDialogChooseAvatarBinding bind(@NonNull View rootView) {
        // Holds the id being looked up, so the message after a break names it.
        int id;
        missingId: {
            id = R.id.categoryList;
            // Searches the children of rootView, not rootView itself.
            RecyclerView categoryList = ViewBindings.findChildViewById(rootView, id);
            if (categoryList == null) {
                break missingId;
            }

            // Requires the root to be a LinearLayout, or the cast throws ClassCastException.
            return new ProfileDialogChooseAvatarBinding((LinearLayout) rootView, categoryList);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
