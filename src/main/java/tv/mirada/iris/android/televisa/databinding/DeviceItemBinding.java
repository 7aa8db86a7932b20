/*
 * Wraps one device_item row: a LinearLayout root and three required children for the device's
 * name, its time-left text and the playing image. bind finds each child under the root and fails
 * with a NullPointerException that names the first absent one.
 */
package tv.mirada.iris.android.televisa.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.mirada.iris.android.inspire.izzigo.R;

/**
 * The views of device_item: a device's name, its cooldown line and the playing mark.
 */
public final class DeviceItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView deviceId;

    @NonNull
    public final TextView timeLeft;

    @NonNull
    public final ImageView playingImage;

    private DeviceItemBinding(@NonNull LinearLayout rootView,
            @NonNull TextView deviceId,
            @NonNull TextView timeLeft,
            @NonNull ImageView playingImage) {
        this.rootView = rootView;
        this.deviceId = deviceId;
        this.timeLeft = timeLeft;
        this.playingImage = playingImage;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DeviceItemBinding bind(@NonNull View rootView) {
        // Kept outside the labeled block so that the throw after it knows which lookup failed.
        int id;
        missingId: {
            // The checks run in the order device_id, time_left, playing_image. If time_left and
            // playing_image are both missing, the message names only time_left.
            id = R.id.device_id;
            TextView deviceId = ViewBindings.findChildViewById(rootView, id);
            if (deviceId == null) {
                break missingId;
            }

            id = R.id.time_left;
            TextView timeLeft = ViewBindings.findChildViewById(rootView, id);
            if (timeLeft == null) {
                break missingId;
            }

            id = R.id.playing_image;
            ImageView playingImage = ViewBindings.findChildViewById(rootView, id);
            if (playingImage == null) {
                break missingId;
            }

            // The root must be a LinearLayout, or this cast throws ClassCastException.
            return new DeviceItemBinding((LinearLayout) rootView, deviceId, timeLeft, playingImage);
        }
        // Reached only through a break, with id still set to the missing view's id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
