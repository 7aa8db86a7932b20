package tv.mirada.iris.android.androidcomponents.player;

import tv.mirada.iris.android.androidinterface.model.provisioning.DeviceProvisionError;
import tv.mirada.iris.android.inspire.izzigo.R;

/**
 * Picks the texts that tell the user why provisioning (setting the device up for protected
 * playback) failed: a title, a message and the message's argument (0 when it has none).
 */
public class ProvisioningErrorHandler {

    public int titleRes = R.string.cast_provisioning_error_title;
    public int messageRes = R.string.cast_provisioning_error_generic;
    public int messageArgRes = 0;

    public void handle(DeviceProvisionError error) {
        titleRes = R.string.cast_provisioning_error_title;
        messageArgRes = 0;
        if (error == DeviceProvisionError.NO_MORE_ALLOCATED_SLOTS_REMAINING
                || error == DeviceProvisionError.NO_SWAPABLE_DEVICE_AVAILABLE) {
            messageRes = R.string.cast_provisioning_error_no_slots;
        } else if (error == DeviceProvisionError.DEVICE_IN_PROVISIONING_COOLDOWN) {
            messageRes = R.string.cast_provisioning_error_cooldown;
        } else {
            messageRes = R.string.cast_provisioning_error_generic;
        }
    }
}
