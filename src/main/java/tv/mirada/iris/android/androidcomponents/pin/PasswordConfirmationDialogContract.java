package tv.mirada.iris.android.androidcomponents.pin;

/**
 * Contract of the password popup (PasswordConfirmationDialogFragment).
 */
public interface PasswordConfirmationDialogContract {

    /**
     * The popup that asks for the password.
     */
    interface View {
    }
}
