/*
 * Yes/no dialog fragment whose message and optional title come from the "confirm-msg" and
 * "confirm-title" arguments. OK reports true and Cancel reports false to the listener; closing it
 * by other means reports nothing, since only the two buttons are wired.
 */
package tv.mirada.iris.android.androidcomponents.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import tv.mirada.iris.android.inspire.izzigo.R;

public class ConfirmDialogFragment extends AppCompatDialogFragment {
    /**
     * Set by the host before a click arrives; while null, either button just closes the dialog
     * without reporting.
     */
    public ConfirmDialogListener listener;

    public interface ConfirmDialogListener {
        void onConfirmed(boolean result);
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Requires an arguments bundle; getArguments returning null would fail here.
        String message = getArguments().getString("confirm-msg");
        String title = getArguments().getString("confirm-title");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A missing or empty title leaves the dialog without a title bar.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onConfirmed(true);
                }
            }
        });
        builder.setNegativeButton(R.string.GENERIC_CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onConfirmed(false);
                }
            }
        });
        return builder.create();
    }
}
