package tv.mirada.iris.android.androidcomponents.utility;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import tv.mirada.iris.android.androidcomponents.pin.PasswordConfirmationDialogFragment;

import tv.mirada.iris.android.inspire.izzigo.R;

/**
 * The parental control prompts of the screens: the PIN popup for blocked content and the notice
 * that adult content is switched off.
 */
public final class ParentalControlUIHelper {

    private ParentalControlUIHelper() {
    }

    /**
     * Tells the viewer that adult content is switched off, so it can't be opened. Nothing is shown
     * without a context or once the fragment has left its activity.
     */
    public static void showAdultDisabledMessage(Context context, Fragment fragment) {
        if (context == null || (fragment != null && !fragment.isAdded())) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.select_action_pin_title)
                .setMessage(R.string.parental_adult_content_disabled)
                .setPositiveButton(R.string.select_action_pin_ok, null)
                .show();
    }

    /**
     * Asks for the parental PIN and hands what was entered to listener (cancel included). A wrong
     * PIN is reported. Over an activity the prompt is the password popup (showPasswordDialog);
     * nothing is shown without a context.
     */
    public static void showParentalPopup(Context context, final ParentalPopupListener listener) {
        if (context == null) {
            return;
        }
        FragmentActivity activity = activityOf(context, FragmentActivity.class);
        if (activity != null) {
            showPasswordDialog(activity, listener);
            return;
        }
        if (activityOf(context, Activity.class) == null) {
            listener.onPinCancelled();
            return;
        }
        final Context appContext = context.getApplicationContext();
        final EditText pinField = new EditText(context);
        pinField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        new AlertDialog.Builder(context)
                .setTitle(R.string.select_action_pin_title)
                .setMessage(R.string.select_action_pin_message)
                .setView(pinField)
                .setPositiveButton(R.string.select_action_pin_ok, (dialog, which) -> {
                    if (!listener.onPinEntered(pinField.getText().toString())) {
                        Toast.makeText(appContext, R.string.select_action_pin_wrong, Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(R.string.select_action_pin_cancel, (dialog, which) -> listener.onPinCancelled())
                .setOnCancelListener(dialog -> listener.onPinCancelled())
                .show();
    }

    /**
     * Tells the viewer that blocked content is not cast: it has to be unlocked on this device
     * first. Nothing is shown without a context or once the fragment has left its activity.
     */
    public static void showChromecastPrompt(Context context, Fragment fragment) {
        if (context == null || (fragment != null && !fragment.isAdded())) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.select_action_pin_title)
                .setMessage(R.string.parental_cast_blocked)
                .setPositiveButton(R.string.select_action_pin_ok, null)
                .show();
    }

    /**
     * Asks for the parental PIN for the player of this context; what is entered goes to listener.
     */
    public static void setParentalPopupListener(Context context, ParentalPopupListener listener) {
        showParentalPopup(context, listener);
    }

    /**
     * Shows the password popup with its PIN field over activity; what is entered (or the cancel)
     * goes to listener, and a wrong PIN is reported.
     *
     * @return the popup shown
     */
    public static PasswordConfirmationDialogFragment showPasswordDialog(FragmentActivity activity, final ParentalPopupListener listener) {
        final Context appContext = activity.getApplicationContext();
        PasswordConfirmationDialogFragment dialog = new PasswordConfirmationDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("isConfirm", false);
        args.putInt("buttonPositive", R.string.select_action_pin_ok);
        args.putString("title", activity.getString(R.string.select_action_pin_title));
        dialog.setArguments(args);
        dialog.pinListener = new PinPopupListener() {
            @Override
            public void onPinEntered(String pin) {
                if (!listener.onPinEntered(pin)) {
                    Toast.makeText(appContext, R.string.select_action_pin_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onPinCancelled() {
                listener.onPinCancelled();
            }
        };
        dialog.show(activity.getSupportFragmentManager(), "PasswordConfirmationDialogFragment");
        return dialog;
    }

    /**
     * The activity of the given type that context is or wraps; null when it is none (the
     * application's context). A dialog needs an activity for its window.
     */
    private static <T extends Activity> T activityOf(Context context, Class<T> type) {
        while (context instanceof ContextWrapper) {
            if (type.isInstance(context)) {
                return type.cast(context);
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
