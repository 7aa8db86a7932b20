package tv.mirada.iris.android.televisa.pvr;

import tv.mirada.iris.android.androidinterface.model.PVR;
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface;
import tv.mirada.iris.android.androidinterface.service.DeviceRepository;
import tv.mirada.iris.android.televisa.navigation.SelectorScreenFragment;

/**
 * What a selector screen's choice does, picked by index:
 * 4, the box selector of NewRecFilterBarFragment (the target is its bar's click listener): the
 * account's recorder named by the option becomes the box and the recorder in use; the bar shows it
 * when the recordings show again.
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
                DeviceRepository repository = (DeviceRepository) AndroidIrisInterface.deviceRepository;
                for (PVR pvr : repository.getPvrs().pvrList) {
                    if (pvr != null && option.equals(pvr.name)) {
                        repository.updateStb(pvr);
                        repository.updatePvr(pvr);
                        break;
                    }
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown callback " + index);
        }
    }
}
