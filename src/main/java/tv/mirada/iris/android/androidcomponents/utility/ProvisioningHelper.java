package tv.mirada.iris.android.androidcomponents.utility;

import android.os.Handler;

import androidx.fragment.app.Fragment;

import tv.mirada.iris.android.androidinterface.comms.Result;
import tv.mirada.iris.android.androidinterface.model.provisioning.DeviceProvisionError;
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface;
import tv.mirada.iris.android.androidinterface.service.DeviceRepository;

/**
 * Provisions this device for protected playback through the device service. Outcomes are posted
 * to [handler], the main thread's, for the listener of the running provisioning.
 */
public class ProvisioningHelper {

    public interface OnProvisioningDoneListener {

        void onProvisioningError(DeviceProvisionError error);

        void onProvisioningDone(String hardwareId);
    }

    /**
     * A screen that wants to hear the OTT device id once the device is provisioned.
     */
    public interface ProvisioningListener {

        void onDeviceProvisioned(String ottDeviceId);
    }

    public final Handler handler;
    /**
     * The fragment that asked for provisioning, when it listens for the result; null otherwise.
     */
    public final ProvisioningListener provisioningListener;
    public OnProvisioningDoneListener onProvisioningDoneListener;
    /**
     * The channel the device is provisioned for, or null.
     */
    public String deviceInfo;

    public ProvisioningHelper(Handler handler, Fragment fragment) {
        this.handler = handler;
        this.provisioningListener = fragment instanceof ProvisioningListener ? (ProvisioningListener) fragment : null;
    }

    /**
     * Runs off the main thread. On success the hardware id is posted to the listener; a failed
     * result is returned for the caller to report.
     */
    public final Result provision(String provisioningId, boolean forceRefresh) {
        if (!(AndroidIrisInterface.deviceRepository instanceof DeviceRepository)) {
            return null;
        }
        DeviceRepository repository = (DeviceRepository) AndroidIrisInterface.deviceRepository;
        if (!forceRefresh && repository.isDeviceRegistered()) {
            postDone(repository.getHardwareId());
            return new Result<>(null, repository.getHardwareId());
        }
        Result result = repository.provisionDevice(provisioningId, deviceInfo);
        if (result != null && result.isSuccess()) {
            String hardwareId = repository.getHardwareId();
            postDone(hardwareId != null ? hardwareId : provisioningId);
            if (provisioningListener != null) {
                final String ottDeviceId = hardwareId != null ? hardwareId : provisioningId;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        provisioningListener.onDeviceProvisioned(ottDeviceId);
                    }
                });
            }
        }
        return result;
    }

    public final void onProvisioningError(DeviceProvisionError error) {
        if (onProvisioningDoneListener != null) {
            onProvisioningDoneListener.onProvisioningError(error);
        }
    }

    private void postDone(final String hardwareId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onProvisioningDoneListener != null) {
                    onProvisioningDoneListener.onProvisioningDone(hardwareId);
                }
            }
        });
    }
}
