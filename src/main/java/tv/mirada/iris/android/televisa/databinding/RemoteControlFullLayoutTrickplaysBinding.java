/*
 * Bundles the three trick-play buttons with their ConstraintLayout root. There is no bind or
 * inflate, so a holder builds it from views it has already found.
 */
package tv.mirada.iris.android.televisa.databinding;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * The views of remote_control_full_layout_trickplays: rewind, play/pause and forward.
 * RemoteTrickplays finds them itself and builds this binding from them.
 */
public final class RemoteControlFullLayoutTrickplaysBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView remoteTrickplayForward;

    @NonNull
    public final ImageView remoteTrickplayPlayPause;

    @NonNull
    public final ImageView remoteTrickplayRewind;

    public RemoteControlFullLayoutTrickplaysBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView remoteTrickplayForward,
            @NonNull ImageView remoteTrickplayPlayPause, @NonNull ImageView remoteTrickplayRewind) {
        this.rootView = rootView;
        this.remoteTrickplayForward = remoteTrickplayForward;
        this.remoteTrickplayPlayPause = remoteTrickplayPlayPause;
        this.remoteTrickplayRewind = remoteTrickplayRewind;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
