/*
 * Builds a PIN or password popup as an AlertDialog. Fragment arguments choose between a plain
 * confirmation mode, where the input field and label are hidden, and an entry mode with a text
 * field, a label and a forced soft keyboard. Arguments also set the title and the button labels.
 * In entry mode with the explanation enabled, a counter kept in the memory-cached preferences
 * decides whether the long explanation or the short label appears. A text watcher keeps the
 * positive button disabled until at least four characters are typed.
 */
package tv.mirada.iris.android.androidcomponents.pin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import tv.mirada.iris.android.androidcomponents.utility.PinPopupListener;
import tv.mirada.iris.android.androidcomponents.utility.UIPopupHelperKt;
import tv.mirada.iris.android.inspire.izzigo.R;
import tv.mirada.iris.android.utilities.MemoryCachedPreferencesManager;
import tv.mirada.iris.assembler.Assemblers;

import unnamed.PinConfirmClickListener;
import unnamed.PinDialogButtonListener;
import unnamed.PinDialogShowListener;

/**
 * The button listeners receive this fragment, and the positive one also receives the input field,
 * which is passed even in confirmation mode where that field is hidden.
 */
public class PasswordConfirmationDialogFragment extends AppCompatDialogFragment implements PasswordConfirmationDialogContract.View {

  public PinPopupListener pinListener;

  /**
   * Default for the popup counter when nothing is stored yet, so the first popup reads zero.
   */
  public static final int INITIAL_COUNT = 0;

  @Override
  public final Dialog onCreateDialog(Bundle savedInstanceState) {
    Bundle args = getArguments();

    // With no arguments, every option takes its default: confirmation mode, a cancel button, no
    // explanation and the title "popup".
    if (args == null) {
      args = new Bundle();
    }

    boolean isConfirm = args.getBoolean("isConfirm", true);
    boolean isCancel = args.getBoolean("isCancel", true);
    boolean explanationEnabled = args.getBoolean("explanationEnabled", false);

    // Both ids default to 0 when absent. The positive id goes to getString unconditionally, so
    // callers must supply a real string resource. A neutral id of 0 just leaves that button out.
    int buttonPositive = args.getInt("buttonPositive");
    int buttonNeutral = args.getInt("buttonNeutral");

    Context context = requireContext();

    View dialogLayout = requireActivity()
        .getLayoutInflater()
        .inflate(R.layout.password_popup, null);

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setView(dialogLayout);

    String strTitle = args.getString("title", "popup");
    TextView title = dialogLayout.findViewById(R.id.password_popup_label_title);
    title.setText(strTitle);

    AppCompatEditText passwordEdit = dialogLayout.findViewById(R.id.password_popup_label_edittext);
    TextView passwordLabel = dialogLayout.findViewById(R.id.password_popup_label_text);

    if (isConfirm) {
      passwordEdit.setVisibility(View.GONE);
      passwordLabel.setVisibility(View.GONE);
    } else {
      if (explanationEnabled) {
        // The full explanation is shown only for the first few popups, then the short label
        MemoryCachedPreferencesManager prefs = Assemblers.getMemoryCachedPreferencesManager();
        int count = prefs.getInt(INITIAL_COUNT, "tv.mirada.iris.android.PREFERENCES_DEFAULT_CONTEXT", "PIN_POPUP_COUNTER");
        Resources resources = context != null ? context.getResources() : null;
        // Counts 0 through 4 show the long explanation and store count+1, so the first five popups
        // explain. From the sixth popup on, the stored value is 5 and only the short label
        // appears. The counter then stops growing.
        if (count > 4) {
          if (resources != null) {
            String text = resources.getString(R.string.password_popup_label_leanback);
            passwordLabel.setText(text);
          }
        } else {
          // Pre-increment, so the new value is the one written back.
          prefs.putInt(++count, "tv.mirada.iris.android.PREFERENCES_DEFAULT_CONTEXT", "PIN_POPUP_COUNTER");
          if (resources != null) {
            String textForDescription = resources.getString(R.string.HOUSEHOLD_PIN_INITIAL_EXPLANATION);
            passwordLabel.setText(textForDescription);
          }
        }
      } else {
        String textForDescription = context.getResources().getString(R.string.password_popup_label_leanback);
        passwordLabel.setText(textForDescription);
      }
    }

    if (isCancel) {
      builder.setNegativeButton(context.getResources()
          .getString(R.string.GENERIC_CANCEL), new PinDialogButtonListener(this, 0));
    }

    // DialogFragment applies its own cancelable flag to its dialog, so setting it on the fragment
    // is what stops back presses from dismissing the popup. The builder flag is set to match.
    setCancelable(false);
    builder.setCancelable(false)
        .setPositiveButton(context.getResources()
            .getString(buttonPositive), new PinConfirmClickListener(this, passwordEdit, 1));

    // The neutral button is added only when a non-zero label id was passed.
    if (buttonNeutral != 0) {
      builder.setNeutralButton(context.getResources()
          .getString(buttonNeutral), new PinDialogButtonListener(this, 1));
    }

    final AlertDialog dialog = builder.create();

    dialog.setOnShowListener(new PinDialogShowListener(dialog, 0));

    passwordEdit.addTextChangedListener(new TextWatcher() {

      @Override
      public void afterTextChanged(Editable s) {
        // A null Editable counts as valid; otherwise four or more characters are needed. For
        // example, "123" disables the positive button and "1234" enables it, and its colour
        // switches between focus_alt and secondary_alt to match.
        boolean isEnabled = s == null || s.length() >= 4;
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(isEnabled);

        if (isEnabled) {
          dialog.getButton(AlertDialog.BUTTON_POSITIVE)
              .setTextColor(ContextCompat.getColor(dialog.getContext(), R.color.focus_alt));
        } else {
          dialog.getButton(AlertDialog.BUTTON_POSITIVE)
              .setTextColor(ContextCompat.getColor(dialog.getContext(), R.color.secondary_alt));
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    });

    UIPopupHelperKt.hideUIForAlertDialogs(dialog);

    // Only entry mode shows a field, so only then is the keyboard forced visible. getWindow can
    // return null, hence the check.
    if (!isConfirm) {
      Window window = dialog.getWindow();
      if (window != null) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
      }
    }

    return dialog;
  }
}
