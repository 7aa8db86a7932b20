/*
 * Binds the full remote control screen: a FrameLayout root plus eight child views, three of them
 * the project's composite views for volume and extra buttons, trick-play and content info. bind
 * makes one generic find call per constructor argument, so the root cast and the lookups run left
 * to right, and the first missing id aborts with its resource name. The composite views are bound
 * here as whole views; RemoteTrickplays and RemoteVolumeAndExtraButtons build their own inner
 * bindings from their children.
 */
package tv.mirada.iris.android.televisa.databinding;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.mirada.iris.android.inspire.izzigo.R;
import tv.mirada.iris.android.televisa.remoteControl.customViews.RemoteContentInfo;
import tv.mirada.iris.android.televisa.remoteControl.customViews.RemoteTrickplays;
import tv.mirada.iris.android.televisa.remoteControl.customViews.RemoteVolumeAndExtraButtons;

/**
 * The views of remote_control_full_new that RemoteFragment binds: the content screen with the
 * channel search, the profile, the content info, the trick-play and the volume views. The state
 * overlays are looked up by id.
 */
public final class RemoteControlFullNewBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final RemoteVolumeAndExtraButtons newRemoteVolumeAndExtraButtons;
    @NonNull
    public final RemoteTrickplays newRemoteTrickplays;
    @NonNull
    public final ImageView profileAvatar;
    @NonNull
    public final TextView profileName;
    @NonNull
    public final RemoteContentInfo remoteContentInfo;
    @NonNull
    public final ConstraintLayout remoteContentScreen;
    @NonNull
    public final LinearLayout remoteProfile;
    @NonNull
    public final AutoCompleteTextView remoteSearchChannel;

    private RemoteControlFullNewBinding(@NonNull FrameLayout rootView, @NonNull RemoteVolumeAndExtraButtons newRemoteVolumeAndExtraButtons,
            @NonNull RemoteTrickplays newRemoteTrickplays, @NonNull ImageView profileAvatar, @NonNull TextView profileName,
            @NonNull RemoteContentInfo remoteContentInfo, @NonNull ConstraintLayout remoteContentScreen,
            @NonNull LinearLayout remoteProfile, @NonNull AutoCompleteTextView remoteSearchChannel) {
        this.rootView = rootView;
        this.newRemoteVolumeAndExtraButtons = newRemoteVolumeAndExtraButtons;
        this.newRemoteTrickplays = newRemoteTrickplays;
        this.profileAvatar = profileAvatar;
        this.profileName = profileName;
        this.remoteContentInfo = remoteContentInfo;
        this.remoteContentScreen = remoteContentScreen;
        this.remoteProfile = remoteProfile;
        this.remoteSearchChannel = remoteSearchChannel;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Returns the view or throws. T comes from the constructor parameter the call fills, so a
     * matching id on a view of another class fails with ClassCastException instead of the
     * missing-view message.
     */
    private static <T extends View> T find(View rootView, int id) {
        T view = ViewBindings.findChildViewById(rootView, id);
        if (view == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return view;
    }

    /**
     * Every bound view must be found under rootView, or a NullPointerException names the missing id.
     */
    @NonNull
    public static RemoteControlFullNewBinding bind(@NonNull View rootView) {
        // Argument order fixes lookup order: the volume holder is looked up first and the search
        // field last. Example: if profileName and remoteProfile are both missing, the message
        // names profileName and remoteProfile is never tried. A root that is not a FrameLayout
        // fails on the cast before any lookup.
        return new RemoteControlFullNewBinding((FrameLayout) rootView, find(rootView, R.id.newRemoteVolumeAndExtraButtons),
                find(rootView, R.id.newRemoteTrickplays), find(rootView, R.id.profileAvatar), find(rootView, R.id.profileName),
                find(rootView, R.id.remoteContentInfo), find(rootView, R.id.remoteContentScreen), find(rootView, R.id.remoteProfile),
                find(rootView, R.id.remoteSearchChannel));
    }
}
