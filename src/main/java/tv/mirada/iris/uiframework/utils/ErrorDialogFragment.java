/*
 * Shows a non-cancelable error alert built from fragment arguments. Each factory puts only its
 * non-null inputs into a Bundle: the message and code as resource ids or as plain strings, plus
 * optional title and icon resources. onCreateDialog reads them back, using -1 to mark a missing
 * resource. It then inflates a shared popup layout, picks a title and runs the static styling
 * hook. The fragment dismisses itself on pause whenever picture-in-picture is allowed.
 */
package tv.mirada.iris.uiframework.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import tv.iris.logger.Logger;
import tv.mirada.iris.android.inspire.izzigo.R;
import tv.mirada.iris.uiframework.core.AppConfig;

import unnamed.ActionListener;
import unnamed.DefaultCallback;
import unnamed.DialogButtonListener;
import unnamed.PinDialogShowListener;

/**
 * Creates an error dialog
 */
public class ErrorDialogFragment extends AppCompatDialogFragment {

    /**
     * Default styling behavior
     */
    public static ErrorDialogStyling styling = new DefaultCallback(7);

    /**
     * Replaceable hook applied to each built dialog; the static styling field starts with a
     * default implementation.
     */
    public interface ErrorDialogStyling {
        void applyStyle(AlertDialog alert);
    }

    public ErrorDialogInterface listener;

    /**
     * Creates an instance of the popup dialog
     * @param defaultTitle By default "error"
     * @param defaultMessage Description of the exception
     * @param defaultErrorCode Error code
     */
    public static ErrorDialogFragment newInstanceWithResources(Integer defaultTitle, Integer defaultMessage, Integer icon, Integer defaultErrorCode) {
        // Message and code are stored as resource ids under the "-res" keys.
        ErrorDialogFragment frag = new ErrorDialogFragment();
        Bundle args = new Bundle();
        if(defaultMessage != null){
            args.putInt("error-msg-res", defaultMessage);
        }
        if(defaultErrorCode != null){
            args.putInt("error-code-res", defaultErrorCode);
        }
        if(defaultTitle != null){
            args.putInt("title-res", defaultTitle);
        }

        if(icon != null){
            args.putInt("icon-res", icon);
        }
        frag.setArguments(args);
        return frag;
    }

    /**
     * Creates an instance of the popup dialog
     * @param defaultTitle By default "error"
     * @param defaultMessage Description of the exception
     * @param defaultErrorCode Error code
     */
    public static ErrorDialogFragment newInstanceWithCodes(Integer defaultTitle, Integer icon, String defaultMessage, String defaultErrorCode) {
        // Message and code are stored as plain strings; onCreateDialog prefers these over resource
        // ids.
        ErrorDialogFragment frag = new ErrorDialogFragment();
        Bundle args = new Bundle();
        if(defaultMessage != null){
            args.putString("error-msg", defaultMessage);
        }
        if(defaultErrorCode != null){
            args.putString("error-code", defaultErrorCode);
        }
        if(defaultTitle != null) {
            args.putInt("title-res", defaultTitle);
        }
        if(icon != null){
            args.putInt("icon-res", icon);
        }
        frag.setArguments(args);
        return frag;
    }


    /**
     * Creates an instance of the popup dialog
     * @param defaultTitle By default "error"
     * @param defaultMessage Description of the exception
     * @param defaultErrorCode Error code
     */
    public static ErrorDialogFragment newInstanceWithMessage(Integer defaultTitle, String defaultMessage, Integer icon, Integer defaultErrorCode) {
        // Mixes both forms: a string message with a resource-id error code.
        ErrorDialogFragment frag = new ErrorDialogFragment();
        Bundle args = new Bundle();
        if(defaultMessage != null){
            args.putString("error-msg", defaultMessage);
        }
        if(defaultErrorCode != null){
            args.putInt("error-code-res", defaultErrorCode);
        }
        if(defaultTitle != null) {
            args.putInt("title-res", defaultTitle);
        }
        if(icon != null){
            args.putInt("icon-res", icon);
        }

        frag.setArguments(args);
        return frag;
    }


    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Every factory sets arguments, so getArguments is non-null here. -1 means no resource was
        // supplied, and "button-cancel" is false when absent.
        int defaultMessage = getArguments().getInt("error-msg-res", -1);
        int defaultErrorCode = getArguments().getInt("error-code-res", -1);
        int defaultTitle = getArguments().getInt("title-res", -1);
        int icon = getArguments().getInt("icon-res", -1);
        boolean showCancelButton = getArguments().getBoolean("button-cancel", false);

        String errorCodeStringValue = null;
        String errorMessageStringValue = null;

        if(getArguments().get("error-msg") != null){
            errorMessageStringValue = getArguments().getString("error-msg");
        }

        // The string code is logged under "ERRCODE-107" only if it has at least one non-whitespace
        // character; a blank code is shown but not logged.
        if(getArguments().get("error-code") != null){
            errorCodeStringValue = getArguments().getString("error-code");
            // Log only error codes that are not blank
            boolean isBlank = true;
            if (errorCodeStringValue != null) {
                for (int i = 0; i < errorCodeStringValue.length(); i++) {
                    if (!Character.isWhitespace(errorCodeStringValue.charAt(i))) {
                        isBlank = false;
                        break;
                    }
                }
            }
            if (!isBlank) {
                Logger.info("ERRCODE-107", errorCodeStringValue);
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.generic_text_popup, null);
        TextView message = view.findViewById(R.id.popup_message);
        TextView errorCode = view.findViewById(R.id.popup_error_code);

        // A string message takes precedence over a resource message; with neither, the message
        // view keeps its layout text.
        if(errorMessageStringValue != null){
            message.setText(errorMessageStringValue);
        } else if(defaultMessage != -1){
            message.setText(getResources().getString(defaultMessage));
        }

        // A string code likewise takes precedence over a resource code.
        if(defaultErrorCode != -1 || errorCodeStringValue != null){
            if(errorCodeStringValue != null){
                errorCode.setText(errorCodeStringValue);
            } else {
                errorCode.setText(getResources().getString(defaultErrorCode));
            }
        }

        // Without a title resource, television devices get no title. On other devices, an error
        // code text containing "a-0" (for example "xa-01") gets the warning title, and any other
        // code gets the error title.
        if(defaultTitle != -1){
            builder.setTitle(defaultTitle);
        } else {
            if(!CoreUIHelperKt.isTelevision()) {
                String errorText = null;
                if (errorCode.getText() != null) errorText = errorCode.getText().toString();

                if(getActivity() != null && getResources()!=null && errorText != null && errorText.matches(".*a-0.*"))
                    builder.setTitle(R.string.alert_dialog_warning_title);
                else
                    builder.setTitle(R.string.alert_dialog_error_title);
            }
        }
        errorCode.setVisibility(View.VISIBLE);
        message.setVisibility(View.VISIBLE);

        if(icon != -1){
            builder.setIcon(icon);
        }

        // OK is always present; Cancel is added only when the argument flag is true.
        builder.setPositiveButton(R.string.ok, new DialogButtonListener(this, 7));

        if (showCancelButton) {
            builder.setNegativeButton(R.string.GENERIC_CANCEL, new ActionListener(28));
        }

        // Cancel is turned off on both the builder and the dialog, and outside touches are
        // ignored. The dialog therefore closes only through its buttons or dismiss.
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        // Styling runs after create, before setView and the show listener are applied.
        styling.applyStyle(dialog);

        dialog.setView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new PinDialogShowListener(dialog, 6));

        return dialog;
    }

    @Override
    public final void onPause() {
        super.onPause();

        // When picture-in-picture is allowed, the dialog is closed as the activity pauses rather
        // than kept.
        if (AppConfig.isPictureInPictureAllowed()) {
            dismiss();
        }
    }

    public interface ErrorDialogInterface {
        void onConfirm();
    }
}
