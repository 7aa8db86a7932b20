/*
 * Groups the volume slider, the session-transfer button and six optional buttons of the remote's
 * volume row, all built from views the caller supplies. No root is stored; getRoot derives it from
 * the slider on every call.
 */
package tv.mirada.iris.android.televisa.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.viewbinding.ViewBinding;

/**
 * The views of remote_control_full_layout_volume: the volume slider, the session-transfer button
 * and the optional extra buttons. RemoteVolumeAndExtraButtons finds them itself and builds this
 * binding from them; the root is the slider's parent.
 */
public final class RemoteControlFullLayoutVolumeBinding implements ViewBinding {
    /**
     * Nullable like remoteGoToLive through remoteStartover, so code using any of these must check
     * for null first.
     */
    @Nullable
    public final ImageView newRemoteMore;

    @NonNull
    public final ImageView newRemoteSessionTransfer;

    @NonNull
    public final AppCompatSeekBar newRemoteVolume;

    @Nullable
    public final ImageView remoteGoToLive;

    @Nullable
    public final ImageView remoteLanguages;

    @Nullable
    public final ImageView remoteShare;

    @Nullable
    public final ProgressBar remoteShareProgress;

    @Nullable
    public final ImageView remoteStartover;

    public RemoteControlFullLayoutVolumeBinding(@Nullable ImageView newRemoteMore, @NonNull ImageView newRemoteSessionTransfer,
            @NonNull AppCompatSeekBar newRemoteVolume, @Nullable ImageView remoteGoToLive, @Nullable ImageView remoteLanguages,
            @Nullable ImageView remoteShare, @Nullable ProgressBar remoteShareProgress, @Nullable ImageView remoteStartover) {
        this.newRemoteMore = newRemoteMore;
        this.newRemoteSessionTransfer = newRemoteSessionTransfer;
        this.newRemoteVolume = newRemoteVolume;
        this.remoteGoToLive = remoteGoToLive;
        this.remoteLanguages = remoteLanguages;
        this.remoteShare = remoteShare;
        this.remoteShareProgress = remoteShareProgress;
        this.remoteStartover = remoteStartover;
    }

    @Override
    @NonNull
    public View getRoot() {
        // Derived on each call, so the result follows the slider's current parent. The slider must
        // be attached, since getParent gives null otherwise, and the cast needs that parent to be
        // a View.
        return (View) newRemoteVolume.getParent();
    }
}
