package tv.mirada.iris.android.televisa.pvr;

import tv.mirada.iris.android.androidinterface.model.Device;
import tv.mirada.iris.android.androidinterface.model.PVR;
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface;
import tv.mirada.iris.android.androidinterface.service.DeviceRepository;
import tv.mirada.iris.android.televisa.navigation.SelectorScreenFragment;

/**
 * What a selector screen's choice does, picked by index:
 * 4, the box selector of NewRecFilterBarFragment (the target): the recorder named by the option
 * becomes the box and the recorder in use.
 */
public class CallbackFactory implements SelectorScreenFragment.OnOptionChosen {

    public final Object target;
    public final int index;

    public CallbackFactory(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onOptionChosen(String option) {
        switch (index) {
            case 4:
                NewRecFilterBarFragment fragment = (NewRecFilterBarFragment) target;
                Device device = fragment.devicesById.get(option);
                if (device instanceof PVR) {
                    DeviceRepository repository = (DeviceRepository) AndroidIrisInterface.deviceRepository;
                    repository.updateStb((PVR) device);
                    repository.updatePvr((PVR) device);
                    fragment.selectedStb = (PVR) device;
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown callback " + index);
        }
    }
}
