/*
 * Provisions a device off the main thread and reports the outcome on the main thread.
 * doInBackground calls DeviceRepository.provisionDevice with deviceId and the helper's deviceInfo,
 * timing the call under "ottProvisionTime". A missing repository or any Throwable yields a
 * GENERIC_ERROR result, so onPostExecute never receives null. onPostExecute passes the returned
 * ottDeviceId to the helper's provisioningListener, or the error to helper.onProvisioningError.
 */
package tv.mirada.iris.android.androidcomponents.utility;

import android.os.AsyncTask;

import tv.mirada.iris.android.androidinterface.comms.DeviceOttProvisionResponse;
import tv.mirada.iris.android.androidinterface.comms.Result;
import tv.mirada.iris.android.androidinterface.model.provisioning.DeviceProvisionError;
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface;
import tv.mirada.iris.android.androidinterface.service.DeviceRepository;
import tv.mirada.iris.android.androidinterface.service.Service;
import tv.mirada.iris.android.player.utility.VideoStartTimerHelper;

class ProvisioningDeviceTask extends AsyncTask<Void, Void, Result<DeviceProvisionError, DeviceOttProvisionResponse>> {

    public final String deviceId;
    public final ProvisioningHelper provisioningHelper;

    public ProvisioningDeviceTask(ProvisioningHelper provisioningHelper, String deviceId) {
        this.provisioningHelper = provisioningHelper;
        this.deviceId = deviceId;
    }

    @Override
    public final Result<DeviceProvisionError, DeviceOttProvisionResponse> doInBackground(Void... args) {
        try {
            Service service = AndroidIrisInterface.deviceRepository;
            if (service != null) {
                // The timer is stopped only on a normal return. If provisionDevice throws,
                // stopTimer is skipped.
                VideoStartTimerHelper.getInstance().startTimer("ottProvisionTime", false);
                Result<DeviceProvisionError, DeviceOttProvisionResponse> result =
                        (Result<DeviceProvisionError, DeviceOttProvisionResponse>) ((DeviceRepository) service).provisionDevice(deviceId, provisioningHelper.deviceInfo);
                VideoStartTimerHelper.getInstance().stopTimer("ottProvisionTime");
                return result;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached when deviceRepository is null or a Throwable was caught.
        return new Result<>(DeviceProvisionError.GENERIC_ERROR, null);
    }

    @Override
    public final void onPostExecute(Result<DeviceProvisionError, DeviceOttProvisionResponse> result) {
        super.onPostExecute(result);
        // On success the id is read from result.data.
        if (result.isSuccess()) {
            String ottDeviceId = result.data.ottDeviceId;
            provisioningHelper.provisioningListener.onDeviceProvisioned(ottDeviceId);
        } else {
            provisioningHelper.onProvisioningError(result.error);
        }
    }
}
