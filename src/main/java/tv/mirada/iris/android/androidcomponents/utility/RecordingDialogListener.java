package tv.mirada.iris.android.androidcomponents.utility;

import androidx.fragment.app.Fragment;

import tv.mirada.iris.android.androidinterface.model.ElementsSection;
import tv.mirada.iris.assembler.Assemblers;
import tv.mirada.iris.uiframework.utils.ErrorDialogFragment;

/**
 * Confirm action of a recording dialog shown over {@code fragment}, chosen by {@code index}:
 * 1, not enough recording space with impulse subscriptions on: opens the subscriptions section
 * to get more space.
 */
public class RecordingDialogListener implements ErrorDialogFragment.ErrorDialogInterface {

    private final Fragment fragment;
    private final int index;

    public RecordingDialogListener(Fragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void onConfirm() {
        switch (index) {
            case 1:
                if (fragment.isAdded()) {
                    Assemblers.navigationManager.openSection(ElementsSection.Type.SUBSCRIPTION, null, null, false);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown listener " + index);
        }
    }
}
