/*
 * Tracks the current set-top box and reports changes to a delegate. The static getCurrentDevice
 * reads the STB from the shared device repository; if there is none, it falls back to the first
 * listed device when that device is an STB and stores it back. As a ServiceListener,
 * onNotification reacts to type 400 notifications from that repository by posting work to the main
 * thread. That work reads the new STB and the active PVR, passes the previous and new devices to
 * the delegate, then stores the new device. currentDevice starts null, so the first change reports
 * a null previous device unless a caller sets it.
 */
package tv.mirada.iris.domain.devices;

import android.os.Handler;
import android.os.Looper;

import tv.mirada.iris.android.androidinterface.model.Device;
import tv.mirada.iris.android.androidinterface.model.PVR;
import tv.mirada.iris.android.androidinterface.model.STB;
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface;
import tv.mirada.iris.android.androidinterface.service.DeviceRepository;
import tv.mirada.iris.android.androidinterface.service.ServiceListener;
import tv.mirada.iris.android.androidinterface.service.ServiceNotification;

/**
 * To be used in JAVA.
 * Allows to listen to device changes (calls you if a device changes).
 *
 */
public class GetCurrentDeviceUseCaseCompat implements ServiceListener {

	/**
	 * Bound to the main looper, so delegate callbacks and writes to currentDevice run on the main
	 * thread even when notifications arrive on another thread.
	 */
	public final Handler mainHandler;
	public final ListenToCurrentDeviceChangesUseCaseDelegate delegate;
	public STB currentDevice;
	public boolean isActive = false;

	public GetCurrentDeviceUseCaseCompat(ListenToCurrentDeviceChangesUseCaseDelegate delegate) {
		this.delegate = delegate;
		mainHandler = new Handler(Looper.getMainLooper());
	}

	public static STB getCurrentDevice() {
		STB currentDevice = ((DeviceRepository) AndroidIrisInterface.deviceRepository).getStb();
		// The fallback runs only when the repository has no STB and its device list has at least
		// one item; only the first item is ever considered.
		if (currentDevice == null && ((DeviceRepository) AndroidIrisInterface.deviceRepository).getDevices() != null &&
				((DeviceRepository) AndroidIrisInterface.deviceRepository).getDevices().items != null &&
				((DeviceRepository) AndroidIrisInterface.deviceRepository).getDevices().items.size() > 0) {
			Device device = (Device) ((DeviceRepository) AndroidIrisInterface.deviceRepository).getDevices().items.get(0);
			// If the first device is not an STB, null is returned and the repository is left
			// unchanged.
			if (device instanceof STB) {
				currentDevice = (STB) device;
				((DeviceRepository) AndroidIrisInterface.deviceRepository).updateStb(currentDevice);
			}
		}
		return currentDevice;
	}

	@Override
	public final void onNotification(ServiceNotification serviceNotification) {
		// notification 400 from the device service
		if (serviceNotification.service == AndroidIrisInterface.deviceRepository && serviceNotification.type == 400) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					STB newDevice = ((DeviceRepository) AndroidIrisInterface.deviceRepository).getStb();
					if (delegate != null) {
						// currentDevice still holds the old value here; it is replaced only after
						// both callbacks.
						delegate.onCurrentDeviceChanged(currentDevice, newDevice);
						PVR newPVR = ((DeviceRepository) AndroidIrisInterface.deviceRepository).getActivePvr();
						delegate.onPvrChanged(newPVR);
					}
					// Updated even when the delegate is null, so later notifications still report
					// the correct previous device.
					currentDevice = newDevice;
				}
			});
		}
	}

	public interface ListenToCurrentDeviceChangesUseCaseDelegate {
		void onCurrentDeviceChanged(STB previousDevice, STB newDevice);
		void onPvrChanged(PVR newPVR);
	}
}
