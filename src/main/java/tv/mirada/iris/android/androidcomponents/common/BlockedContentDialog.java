/*
 * Dialog fragment warning that content is blocked, choosing its text by login state: a logged-in
 * user sees the parental-control message and code, anyone else the generic blocked-content summary
 * and code. Both buttons and a touch outside only close it, and it closes itself whenever the
 * fragment pauses, so it does not survive the app going to the background.
 */
package tv.mirada.iris.android.androidcomponents.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import tv.mirada.iris.android.androidcomponents.utility.UIPopupHelperKt;
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface;
import tv.mirada.iris.android.androidinterface.service.UserService;
import tv.mirada.iris.android.inspire.izzigo.R;

public class BlockedContentDialog extends AppCompatDialogFragment {
    public interface BlockedContentDialogResultListener {

    }

    public static final int DEFAULT_CODE = 0;

    @Override
    public final void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    @NonNull
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        // A null service is handled the same as a logged-out user.
        UserService userService = AndroidIrisInterface.userService;
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        // Inflated with no parent because the AlertDialog attaches the view itself through
        // setView.
        View popup = inflater.inflate(R.layout.error_dialog_layout, null);

        TextView txtMessage = popup.findViewById(R.id.messageTextView);
        TextView textLabel = popup.findViewById(R.id.errorCodeTextView);

        // The null check comes first so isLoggedIn is never called on a missing service.
        if ((userService != null) && userService.isLoggedIn()) {
            txtMessage.setText(getResources().getString(R.string.iris_warning_player_content_parental));
            textLabel.setText(getResources().getString(R.string.iris_warning_player_content_parental_code));
        } else {
            txtMessage.setText(getResources().getString(R.string.iris_warning_common_blocked_content_summary));
            textLabel.setText(getResources().getString(R.string.iris_warning_common_blocked_content_summary_code));
        }

        builder.setView(popup)
                .setTitle(R.string.alert_dialog_warning_title);



        // Both buttons only dismiss the fragment; neither reports a choice to anyone.
        builder.setNegativeButton(R.string.GENERIC_CANCEL, (dialog, id) -> {
            dismiss();
        });

        builder.setPositiveButton(R.string.go_to_settings_action, (dialog, id) -> {
            dismiss();
        });

        Dialog dialog = builder.create();
        // A touch outside cancels the dialog, which goes through onCancel.
        dialog.setCanceledOnTouchOutside(true);

        // Applied after create so the style lands on the dialog instance the fragment shows.
        UIPopupHelperKt.applyPopupStyle(dialog);

        return dialog;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Dismissing on pause means the warning is gone when the user returns.
        dismiss();
    }

}
