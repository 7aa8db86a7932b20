/*
 * Runs device provisioning on an executor and reports one outcome to a listener. startProvisioning
 * stores the request, registers this object as the helper's done listener, cancels any pending
 * future and submits itself. run() then posts a LockedRunnable to the helper's handler: an error
 * value goes with code 24, and a hardware id (possibly null) goes with code 23. When a real
 * provisioning call is needed, it is made on the executor thread. The helper calls back
 * onProvisioningDone or onProvisioningError, which forward to the listener and then clear it so
 * later callbacks are dropped.
 */
package tv.mirada.iris.domain.playback;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.lang3.StringUtils;

import tv.mirada.iris.android.androidcomponents.utility.ProvisioningHelper;
import tv.mirada.iris.android.androidinterface.comms.Result;
import tv.mirada.iris.android.androidinterface.model.MultiRightsPlayable;
import tv.mirada.iris.android.androidinterface.model.Playable;
import tv.mirada.iris.android.androidinterface.model.SupportedStreamCombination;
import tv.mirada.iris.android.androidinterface.model.provisioning.DeviceProvisionError;
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface;
import tv.mirada.iris.android.androidinterface.service.DeviceRepository;
import tv.mirada.iris.domain.playable.FindSupportedStreamCombinationUseCaseImpl;

import unnamed.LockedRunnable;

/**
 * Use case begins provisioning of device async, a pending run is canceled before starting again
 */
public class ProvisioningUseCase implements ProvisioningHelper.OnProvisioningDoneListener, Runnable {

    public final Executor executor;
    public final ProvisioningHelper helper;
    /**
     * Only set when the executor is a ThreadPoolExecutor; with other executors it stays null and
     * an earlier run cannot be cancelled.
     */
    public Future pendingTask = null;
    public String provisioningId;
    public ProvisioningUseCaseListener listener;
    public Playable playable;
    public boolean forceRefresh = false;

    public ProvisioningUseCase(ExecutorService executor, ProvisioningHelper helper) {
        this.executor = executor;
        this.helper = helper;
    }

    /**
     * Starts provisioning operation
     *
     * @param provisioningId   Provisioning id of service to get
     * @param listener         Listeners to receive callbacks
     * @param forceRefresh     Forces refresh operation on service
     */
    public final void startProvisioning(String provisioningId, ProvisioningUseCaseListener listener, Playable playable, boolean forceRefresh) {
        this.listener = listener;
        this.provisioningId = provisioningId;
        this.playable = playable;
        this.forceRefresh = forceRefresh;

        // Reassigned on every start so the helper's callbacks reach this instance.
        helper.onProvisioningDoneListener = this;

        // A previous submission is cancelled with interruption before the new one is submitted;
        // the request fields above are already overwritten at this point.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }

        // submit returns a Future that can be cancelled on the next start; execute returns nothing
        // to cancel.
        if (executor instanceof ThreadPoolExecutor)
            pendingTask = ((ThreadPoolExecutor) executor).submit(this);
        else
            executor.execute(this);
    }

    @Override
    public final void onProvisioningError(DeviceProvisionError error) {
        error.name();
        if (listener != null) {
            listener.onProvisioningError(error);
            // Cleared after the first callback, so each start delivers at most one of complete or
            // error.
            listener = null;
        }
    }

    @Override
    public final void onProvisioningDone(String hardwareId) {
        if (listener != null) {
            listener.onProvisioningComplete(hardwareId);
            listener = null;
        }
    }

    @Override
    public final void run() {

        // An empty or null id posts a generic error with code 24 without calling the helper.
        if (StringUtils.isEmpty(provisioningId)) { // Couldn't get empty/null provisioning id
            helper.handler.post(new LockedRunnable(this, DeviceProvisionError.GENERIC_ERROR, 24));
            return;
        }

        // For example, a playable whose type is "clear" in any letter case skips provisioning
        // entirely.
        boolean provisioningNotRequiredForPlayable = this.playable != null && "CLEAR".equalsIgnoreCase(this.playable.type);
        boolean clearStreamCombination = false;
        // For multi-rights playables, the supported stream combination decides; a combination
        // whose DRM is CLEAR also skips provisioning.
        if (!provisioningNotRequiredForPlayable && this.playable instanceof MultiRightsPlayable) {
            SupportedStreamCombination combination = new FindSupportedStreamCombinationUseCaseImpl().findSupportedStreamCombination(this.playable);
            clearStreamCombination = combination != null && combination.drm == Playable.DRM.CLEAR;
        }
        boolean useForceProvisioning = provisioningNotRequiredForPlayable || clearStreamCombination;
        if (useForceProvisioning) {
            // Playables that need no provisioning post a null hardware id with code 23.
            helper.handler.post(new LockedRunnable(this, null, 23));
            return;
        }

        // An already registered device posts its stored hardware id instead of provisioning again.
        if (AndroidIrisInterface.deviceRepository != null && ((DeviceRepository) AndroidIrisInterface.deviceRepository).isDeviceRegistered()) {
            String hardwareId = AndroidIrisInterface.deviceRepository != null ? ((DeviceRepository) AndroidIrisInterface.deviceRepository).getHardwareId() : null;
            helper.handler.post(new LockedRunnable(this, hardwareId, 23));
            return;
        }

        // Blocking call on the executor thread; forceRefresh is passed through unchanged.
        Result result = helper.provision(provisioningId, forceRefresh);

        if (result == null) {
            helper.handler.post(new LockedRunnable(this, DeviceProvisionError.GENERIC_ERROR, 24));
            return;
        }

        // A successful result posts nothing from here.
        if (!result.isSuccess()) {
            helper.handler.post(new LockedRunnable(this, (DeviceProvisionError) result.error, 24));
        }
    }

    public interface ProvisioningUseCaseListener {

        void onProvisioningComplete(String hardwareId);

        void onProvisioningError(DeviceProvisionError provisionError);

        void onProvisioningAborted(DeviceProvisionError provisionError);
    }
}
