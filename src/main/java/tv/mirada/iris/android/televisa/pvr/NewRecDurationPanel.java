/*
 * Lets the user choose a recording length from 0h to 4h in 5-minute steps with two NumberPickers,
 * and reports it through DurationPanelListener. onCreate seeds selectedHours and selectedMinutes
 * from the arguments or from a default of 2h 0m, setupViews builds the pickers from those values,
 * and onValueChange keeps the selection in step with the pickers while updateMinuteRange narrows
 * the minutes to fit the hour: only 0m at 4h, and 5m upward at 0h so a zero length cannot be
 * chosen. Shown as a dialog, Save reports the selection; embedded as a plain view, every change is
 * reported.
 */
package tv.mirada.iris.android.televisa.pvr;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import tv.mirada.iris.android.androidcomponents.utility.UIPopupHelperKt;
import tv.mirada.iris.android.inspire.izzigo.R;

/**
 * Class to set up the duration panel of a new recording.
 */

public class NewRecDurationPanel extends AppCompatDialogFragment implements NumberPicker.OnValueChangeListener {
    public static final String EXTRA_TITLE = "title";
    /**
     * These three keys are also read by NewRecDatePanel to seed its start date.
     */
    public static final String EXTRA_START = "start";
    public static final String EXTRA_HOURS = "hours";
    public static final String EXTRA_MINUTES = "minutes";

    /**
     * Non-null once onCreateDialog has run; onCreateView and onValueChange use it to tell dialog
     * mode from embedded mode.
     */
    public AlertDialog.Builder dialogBuilder = null;
    public DurationPanelListener listener;
    public NumberPicker hoursPicker, minutesPicker;
    /**
     * selectedMinutes holds real minutes, not the minutes picker's index.
     */
    public int selectedHours, selectedMinutes;
    /**
     * The full twelve labels from setupViews, reused by updateMinuteRange to rebuild each range.
     */
    public String[] minuteLabels;

    public int titleRes;
    public int initialHours;
    public int initialMinutes;

    public interface DurationPanelListener {
        void onDurationSelected(int hours, int minutes);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        Date startDate = new Date();

        // Default length when the arguments carry no duration: 2h 0m.
        initialHours = 2;
        initialMinutes = 0;

        titleRes = getArguments().getInt(EXTRA_TITLE, 0);

        // The duration is taken only when all three keys are present; otherwise the 2h 0m default
        // stays.
        if (getArguments().containsKey(EXTRA_START)
                && getArguments().containsKey(EXTRA_HOURS)
                && getArguments().containsKey(EXTRA_MINUTES)) {
            startDate.setTime(getArguments().getLong(EXTRA_START));
            initialHours = getArguments().getInt(EXTRA_HOURS);
            initialMinutes = getArguments().getInt(EXTRA_MINUTES);
        }

        // The selection starts at the initial duration.
        selectedHours = initialHours;
        selectedMinutes = initialMinutes;
    }

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {

        // Set first, which also makes onCreateView return the superclass view instead of inflating
        // a second panel.
        dialogBuilder = new AlertDialog.Builder(getActivity());

        View panelView = getActivity().getLayoutInflater().inflate(R.layout.new_rec_duration_panel, null);
        setupViews(panelView);
        dialogBuilder.setView(panelView);
        dialogBuilder.setTitle(titleRes);
        dialogBuilder.setPositiveButton(getActivity().getResources().getString(R.string.GENERIC_SAVE), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The dialog is dismissed before the listener receives the selected hours and
                // minutes.
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
                if (listener != null) {
                    listener.onDurationSelected(selectedHours, selectedMinutes);
                }
            }
        });
        dialogBuilder.setNegativeButton(getActivity().getResources().getString(R.string.GENERIC_CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        final AlertDialog dialog = dialogBuilder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);

        UIPopupHelperKt.applyPopupStyle(dialog);

        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Dialog mode uses the view already placed in the AlertDialog; embedded mode inflates and
        // configures its own.
        if (dialogBuilder != null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        final View panelView = inflater.inflate(R.layout.new_rec_duration_panel, container, false);

        setupViews(panelView);

        return panelView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        hoursPicker = null;
        minutesPicker = null;
    }

    //NumberPicker.OnValuedChangeListener implementation
    @Override
    public final void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
        switch (picker.getId()) {
            case R.id.number_picker_hours:
                // The hours picker's value equals the hour, since its labels run 0h to 4h at
                // indexes 0 to 4.
                selectedHours = newVal;
                // Examples: moving to 4h forces 0 minutes; moving to 0h with 0 minutes selected
                // raises them to 5; moving to 0h with 20 minutes keeps 20.
                if (oldVal != newVal) {
                    // If max hours is selected, disable minutes at 0.
                    if (newVal == 4) {
                        selectedMinutes = 0;
                        // If min hours is selected (0) and selected is zero, bump the minutes to 5.
                        // Avoids 0h 0min.
                    } else if (newVal == 0 && selectedMinutes == 0) {
                        selectedMinutes = 5;
                    }

                    // Runs after selectedMinutes is adjusted, so the narrowed minutes picker and
                    // the stored minutes agree.
                    updateMinuteRange(newVal);
                }
                break;
            case R.id.number_picker_minutes:
                // The picker value is an index into the full label list even in the 0h range,
                // whose values start at 1, so times 5 gives minutes: value 3 shows 15m and stores
                // 15.
                selectedMinutes = newVal * 5;
                break;
            default:
                //Nothing.
        }

        // Only an embedded panel reports each change; a dialog reports from Save.
        if (dialogBuilder == null && listener != null) {
            listener.onDurationSelected(selectedHours, selectedMinutes);
        }
    }

    public final void setupViews(final View panelView) {
        //Configure the pickers.
        hoursPicker = panelView.findViewById(R.id.number_picker_hours);
        // Blocking descendant focus keeps the pickers' inner text fields from taking focus, so
        // values change only by scrolling.
        hoursPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        minutesPicker = panelView.findViewById(R.id.number_picker_minutes);
        minutesPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        final String[] hourLabels = new String[5];
        for (int i = 0; i < hourLabels.length; i++) {
            hourLabels[i] = Integer.toString(i) + "h";
        }

        hoursPicker.setDisplayedValues(hourLabels);
        hoursPicker.setMaxValue(4);
        hoursPicker.setMinValue(0);
        // Without wrapping, scrolling past 4h does not roll round to 0h.
        hoursPicker.setWrapSelectorWheel(false);
        hoursPicker.setOnValueChangedListener(this);

        // Steps of 5 minutes (60 / 5 = 12 labels, 0m to 55m).
        minuteLabels = new String[((int)TimeUnit.HOURS.toMinutes(1)) / 5];
        for (int i = 0; i < minuteLabels.length; i++) {
            minuteLabels[i] = Integer.toString(i * 5) + "m";
        }

        minutesPicker.setDisplayedValues(minuteLabels);
        minutesPicker.setMaxValue(minuteLabels.length - 1);
        minutesPicker.setMinValue(0);
        minutesPicker.setOnValueChangedListener(this);


        if (titleRes > 0 && getDialog() != null) {
            getDialog().setTitle(titleRes);
        }

        // Integer division maps minutes to a picker index, for example 30 becomes 6; the range is
        // then fitted to the starting hour.
        hoursPicker.setValue(initialHours);
        minutesPicker.setValue(initialMinutes / 5);

        updateMinuteRange(initialHours);
    }

    public final void updateMinuteRange(int newHoursValue) {
        // At 4h the range shrinks to the single value 0, showing 0m.
        if (newHoursValue == 4) {
            minutesPicker.setDisplayedValues(minuteLabels);
            minutesPicker.setMaxValue(0);
            minutesPicker.setMinValue(0);
            minutesPicker.setValue(0);
        } else if (newHoursValue == 0) {
            //If 0 is selected, rebuild the range starting from 5m
            String[] minuteRange = new String[minuteLabels.length-1];
            // Copies labels 1 to 11, leaving eleven entries from 5m to 55m.
            System.arraycopy(minuteLabels, 1, minuteRange, 0, minuteRange.length);

            // Set to +1 the values so 5m min.
            minutesPicker.setMinValue(1);
            // A range of 1 to 11 holds eleven values for the eleven labels, and value v shows
            // minuteRange[v-1], which is v times 5 minutes; the range is narrowed before the
            // shorter label array is installed, so there are never fewer labels than values.
            minutesPicker.setMaxValue(minuteRange.length );
            minutesPicker.setDisplayedValues(minuteRange);
        } else {
            //All options
            minutesPicker.setDisplayedValues(minuteLabels);
            // Back to the full range 0 to 11, matching all twelve labels.
            minutesPicker.setMaxValue(minuteLabels.length - 1);
            minutesPicker.setMinValue(0);
        }
    }
}
