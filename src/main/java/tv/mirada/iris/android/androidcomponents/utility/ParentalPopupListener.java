package tv.mirada.iris.android.androidcomponents.utility;

import kotlin.jvm.functions.Function0;

import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface;
import tv.mirada.iris.domain.ValidateSubscriberPinUseCase;

/**
 * What a parental PIN popup does with the PIN: the right PIN runs onSuccess, a wrong one onError,
 * giving up onCancel. The last two may be null.
 */
public class ParentalPopupListener {

    private final Function0<?> onSuccess;
    private final Function0<?> onCancel;
    private final Function0<?> onError;

    public ParentalPopupListener(Function0<?> onSuccess, Function0<?> onCancel, Function0<?> onError) {
        this.onSuccess = onSuccess;
        this.onCancel = onCancel;
        this.onError = onError;
    }

    /**
     * Checks the entered PIN against the subscriber's.
     *
     * @return whether it was right
     */
    public boolean onPinEntered(String pin) {
        boolean valid = AndroidIrisInterface.userService != null
                && new ValidateSubscriberPinUseCase(AndroidIrisInterface.userService).isPinValid(pin);
        if (valid) {
            if (onSuccess != null) {
                onSuccess.invoke();
            }
        } else if (onError != null) {
            onError.invoke();
        }
        return valid;
    }

    public void onPinCancelled() {
        if (onCancel != null) {
            onCancel.invoke();
        }
    }
}
