/*
 * Holds direct references to the views of one inflated profile-selection layout, so callers skip
 * repeated lookups. The constructor is private, so the static bind method is the only way to build
 * an instance. It looks up the five child views under a given root in a fixed order, then wraps
 * them with the root cast to FrameLayout. The fields are final, so a binding keeps pointing at the
 * views found when it was made, and a new inflation needs a new bind call.
 */
package tv.mirada.iris.android.televisa.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.mirada.iris.android.inspire.izzigo.R;

/**
 * The views of profile_select_profile: the profile grid, the remember switch, the remembered-profile lock and its text, and the loading spinner.
 */
public final class ProfileSelectProfileBinding implements ViewBinding {
    /**
     * Reached only through getRoot, as the ViewBinding interface requires.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView lockedProfile;

    @NonNull
    public final TextView lockedText;

    @NonNull
    public final RecyclerView listProfiles;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final SwitchCompat switchRemember;

    private ProfileSelectProfileBinding(@NonNull FrameLayout rootView,
            @NonNull ImageView lockedProfile,
            @NonNull TextView lockedText,
            @NonNull RecyclerView listProfiles,
            @NonNull ProgressBar progressBar,
            @NonNull SwitchCompat switchRemember) {
        this.rootView = rootView;
        this.lockedProfile = lockedProfile;
        this.lockedText = lockedText;
        this.listProfiles = listProfiles;
        this.progressBar = progressBar;
        this.switchRemember = switchRemember;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Every view must be found under rootView, or a NullPointerException names the first missing
     * one.
     */
    @NonNull
    public static ProfileSelectProfileBinding bind(@NonNull View rootView) {
        // Holds the id currently being looked up. When a lookup fails, the labeled block is left
        // and this still names the failing view for the exception message. Example: if
        // lockedProfile is found but lockedText is not, id stays at R.id.lockedText and the
        // remaining lookups are skipped.
        int id;
        missingId: {
            id = R.id.lockedProfile;
            ImageView lockedProfile = ViewBindings.findChildViewById(rootView, id);
            if (lockedProfile == null) {
                break missingId;
            }

            id = R.id.lockedText;
            TextView lockedText = ViewBindings.findChildViewById(rootView, id);
            if (lockedText == null) {
                break missingId;
            }

            id = R.id.listProfiles;
            RecyclerView listProfiles = ViewBindings.findChildViewById(rootView, id);
            if (listProfiles == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.switchRemember;
            SwitchCompat switchRemember = ViewBindings.findChildViewById(rootView, id);
            if (switchRemember == null) {
                break missingId;
            }

            // The cast runs only after all five lookups succeed, so a root that is not a
            // FrameLayout fails with ClassCastException rather than with the missing-view message.
            return new ProfileSelectProfileBinding((FrameLayout) rootView, lockedProfile, lockedText, listProfiles, progressBar, switchRemember);
        }
        // getResourceName turns the numeric id into its full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
