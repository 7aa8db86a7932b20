/*
 * Wraps the onboarding finish screen's LinearLayout root with the new profile's avatar, name and
 * start button. bind finds the three in order and constructs the binding once all exist, exposing
 * them as final fields; if one is absent it throws, naming the first missing id.
 */
package tv.mirada.iris.android.televisa.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.mirada.iris.android.inspire.izzigo.R;

/**
 * The views of profile_onboarding_done: the new profile's avatar and name and the start button.
 */
public final class ProfileOnboardingDoneBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView profileAvatar;

    @NonNull
    public final TextView profileName;

    @NonNull
    public final Button startButton;

    /**
     * Private; reached only through bind.
     */
    private ProfileOnboardingDoneBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView profileAvatar,
            @NonNull TextView profileName,
            @NonNull Button startButton) {
        this.rootView = rootView;
        this.profileAvatar = profileAvatar;
        this.profileName = profileName;
        this.startButton = startButton;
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
    public static ProfileOnboardingDoneBinding bind(@NonNull View rootView) {
        // Updated before each lookup; after a break it names the missing view, e.g. profileName
        // when the avatar was found but the name was not.
        int id;
        missingId: {
            id = R.id.profileAvatar;
            // findChildViewById searches below rootView, not rootView itself.
            ImageView profileAvatar = ViewBindings.findChildViewById(rootView, id);
            if (profileAvatar == null) {
                break missingId;
            }

            id = R.id.profileName;
            TextView profileName = ViewBindings.findChildViewById(rootView, id);
            if (profileName == null) {
                break missingId;
            }

            id = R.id.startButton;
            Button startButton = ViewBindings.findChildViewById(rootView, id);
            if (startButton == null) {
                break missingId;
            }

            // The root must be a LinearLayout, or the cast throws ClassCastException.
            return new ProfileOnboardingDoneBinding((LinearLayout) rootView, profileAvatar, profileName, startButton);
        }
        // getResourceName gives the id as package:id/name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
