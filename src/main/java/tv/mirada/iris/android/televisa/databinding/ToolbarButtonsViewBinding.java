/*
 * Binds the toolbar's button row: a LinearLayout root with six image buttons. The constructor is
 * private, so bind is the only factory. bind looks the buttons up in alphabetical order of their
 * ids and, once all are found, casts the root and builds the binding. There is no inflate method,
 * so the row must already be inflated before bind is called.
 */
package tv.mirada.iris.android.televisa.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.mirada.iris.android.inspire.izzigo.R;

/**
 * The views of toolbar_buttons_view: the toolbar's voice search, search, remote control,
 * settings, profile and extra buttons.
 */
public final class ToolbarButtonsViewBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButton extraButton;

    @NonNull
    public final ImageButton profileButton;

    @NonNull
    public final ImageButton remoteControlButton;

    @NonNull
    public final ImageButton searchButton;

    @NonNull
    public final ImageButton settingsButton;

    @NonNull
    public final ImageButton voiceSearchButton;

    /**
     * Arguments are matched by position and all are ImageButton, so swapping two still compiles.
     * Keep the order extra, profile, remote control, search, settings, voice search.
     */
    private ToolbarButtonsViewBinding(@NonNull LinearLayout rootView, @NonNull ImageButton extraButton, @NonNull ImageButton profileButton, @NonNull ImageButton remoteControlButton, @NonNull ImageButton searchButton, @NonNull ImageButton settingsButton, @NonNull ImageButton voiceSearchButton) {
        this.rootView = rootView;
        this.extraButton = extraButton;
        this.profileButton = profileButton;
        this.remoteControlButton = remoteControlButton;
        this.searchButton = searchButton;
        this.settingsButton = settingsButton;
        this.voiceSearchButton = voiceSearchButton;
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
    public static ToolbarButtonsViewBinding bind(@NonNull View rootView) {
        // Holds the id being tried, so a break out of the labeled block leaves the missing view's
        // id for the exception.
        int id;
        missingId: {
            // Order decides which id is reported when several are missing. With both searchButton
            // and voiceSearchButton absent, the message names searchButton and voiceSearchButton
            // is never tried.
            id = R.id.extraButton;
            ImageButton extraButton = ViewBindings.findChildViewById(rootView, id);
            if (extraButton == null) {
                break missingId;
            }

            id = R.id.profileButton;
            ImageButton profileButton = ViewBindings.findChildViewById(rootView, id);
            if (profileButton == null) {
                break missingId;
            }

            id = R.id.remoteControlButton;
            ImageButton remoteControlButton = ViewBindings.findChildViewById(rootView, id);
            if (remoteControlButton == null) {
                break missingId;
            }

            id = R.id.searchButton;
            ImageButton searchButton = ViewBindings.findChildViewById(rootView, id);
            if (searchButton == null) {
                break missingId;
            }

            id = R.id.settingsButton;
            ImageButton settingsButton = ViewBindings.findChildViewById(rootView, id);
            if (settingsButton == null) {
                break missingId;
            }

            id = R.id.voiceSearchButton;
            ImageButton voiceSearchButton = ViewBindings.findChildViewById(rootView, id);
            if (voiceSearchButton == null) {
                break missingId;
            }

            // Only reached when all six buttons exist; the LinearLayout cast then fails with
            // ClassCastException for any other root type.
            return new ToolbarButtonsViewBinding((LinearLayout) rootView, extraButton, profileButton, remoteControlButton, searchButton, settingsButton, voiceSearchButton);
        }
        // Turns the int id into its resource name so the message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
