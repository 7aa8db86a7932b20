/*
 * Lets the user pick a recording start date and time with a DatePicker and a TimePicker, and
 * reports the choice through DatePanelListener. onCreate seeds startDate and selectedDate from the
 * arguments, the pickers are initialised from startDate, and the two change callbacks write every
 * edit into selectedDate, raising it to the current time when it falls in the past unless repeat
 * is set. Shown as a dialog on mobile, Save walks through two pages, date then time; on other
 * devices the layout is shown as inflated and Save reports once. When the fragment is embedded as
 * a plain view and no dialog is built, every edit is reported straight away.
 */
package tv.mirada.iris.android.televisa.pvr;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

import tv.mirada.iris.android.androidcomponents.utility.UIPopupHelperKt;
import tv.mirada.iris.android.inspire.izzigo.R;
import tv.mirada.iris.uiframework.utils.CoreUIHelperKt;

public class NewRecDatePanel extends AppCompatDialogFragment
        implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {
    /**
     * Argument key for the title string resource; onCreate falls back to 0 when it is absent.
     */
    public static final String EXTRA_TITLE = "title";

    public DatePanelListener listener;
    public DatePicker datePicker;
    public TimePicker timePicker;
    public RelativeLayout frameDatePicker, frameTimePicker;
    /**
     * Doubles as a mode flag: it is non-null once onCreateDialog has run, and then onCreateView
     * defers to the superclass and the change callbacks leave reporting to the Save button.
     */
    public AlertDialog.Builder dialogBuilder;
    /**
     * Used as the dialog title only on the non-mobile path; the mobile path uses fixed date and
     * time titles.
     */
    public int titleRes;
    /**
     * 0 while the mobile dialog shows the date frame, 1 while it shows the time frame; only the
     * mobile Save handler changes it.
     */
    public int page;
    /**
     * When true, the change callbacks accept past dates and times exactly as picked.
     */
    public boolean repeat;

    /**
     * Scratch calendar shared by both change callbacks; each reloads it from selectedDate before
     * reading, so nothing carries over between calls.
     */
    public final GregorianCalendar calendar = new GregorianCalendar();
    // Start date is the date the pickers are initialised with.
    public Date startDate = new Date();
    // Selected date is the date the user is confirming, starts as the startDate.
    public Date selectedDate = new Date();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Two separate Date instances, so later edits to selectedDate leave the value the pickers
        // were seeded with untouched.
        startDate = new Date();
        selectedDate = new Date();
        final Date end = new Date(startDate.getTime() + TimeUnit.HOURS.toMillis(2));

        titleRes = getArguments().getInt(EXTRA_TITLE, 0);
        repeat = getArguments().getBoolean("repeat", false);

        // The start is taken only when all three keys are present; otherwise both dates stay at
        // the current time.
        if (getArguments().containsKey(NewRecDurationPanel.EXTRA_START)
                && getArguments().containsKey(NewRecDurationPanel.EXTRA_HOURS)
                && getArguments().containsKey(NewRecDurationPanel.EXTRA_MINUTES)) {
            startDate.setTime(getArguments().getLong(NewRecDurationPanel.EXTRA_START));
            selectedDate.setTime(getArguments().getLong(NewRecDurationPanel.EXTRA_START));
            final int hours = getArguments().getInt(NewRecDurationPanel.EXTRA_HOURS);
            final int minutes = getArguments().getInt(NewRecDurationPanel.EXTRA_MINUTES);

            end.setTime(startDate.getTime() + TimeUnit.HOURS.toMillis(hours) + TimeUnit.MINUTES.toMillis(minutes));
        }
    }

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Inflated with no parent because the dialog supplies its own container.
        View dateView = getActivity().getLayoutInflater().inflate(R.layout.new_rec_date_panel, null);

        datePicker = dateView.findViewById(R.id.datePicker);
        timePicker = dateView.findViewById(R.id.timePicker);
        frameDatePicker = dateView.findViewById(R.id.frameDatePicker);
        frameTimePicker = dateView.findViewById(R.id.frameTimePicker);

        final GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(startDate);
        // The time listener is attached only after setHour and setMinute, so seeding the picker
        // does not run onTimeChanged.
        timePicker.setHour(cal.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(cal.get(Calendar.MINUTE));
        timePicker.setOnTimeChangedListener(this);

        datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), this);
        // A minimum date one second before now keeps days before today out of reach in the date
        // picker.
        datePicker.setMinDate(System.currentTimeMillis() - 1000);

        dialogBuilder = new AlertDialog.Builder(getActivity());
        if (CoreUIHelperKt.isMobile()) {
            // Create the confirmation dialog on mobile.
            dialogBuilder.setView(dateView);
            dialogBuilder.setTitle(R.string.new_recording_panel_date);

            page = 0;
            frameDatePicker.setVisibility(View.VISIBLE);
            frameTimePicker.setVisibility(View.GONE);

            // No click listener here; the real Save handler is set on the button in onShow,
            // replacing AlertDialog's default handling so the dialog stays open after the first
            // page.
            dialogBuilder.setPositiveButton(R.string.GENERIC_SAVE, null);
            dialogBuilder.setNegativeButton(R.string.GENERIC_CANCEL, null);

            final AlertDialog dialog = dialogBuilder.create();
            dialog.setCanceledOnTouchOutside(true);
            UIPopupHelperKt.applyPopupStyle(dialog);
            dialog.setOnShowListener((new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {

                    // getButton is read inside onShow because the dialog's buttons are only
                    // reachable once it has been shown.
                    Button button = (dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            switch (page) {
                                case 0:
                                    // First Save: the date chosen so far is reported, then the
                                    // time frame and time title replace the date page while the
                                    // dialog stays open.
                                    page = 1;
                                    frameDatePicker.setVisibility(View.GONE);
                                    frameTimePicker.setVisibility(View.VISIBLE);
                                    if (listener != null) {
                                        listener.onDateSelected(selectedDate);
                                    }
                                    if (getDialog() != null) {
                                        getDialog().setTitle(R.string.new_recording_panel_time);
                                    }
                                    break;
                                case 1:
                                    // Second Save: the combined date and time is reported and the
                                    // dialog closes, so a completed mobile flow calls
                                    // onDateSelected twice; page is reset so a reshown dialog
                                    // starts on the date page.
                                    page = 0;
                                    if (listener != null) {
                                        listener.onDateSelected(selectedDate);
                                    }
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    });
                }
            }));
            return dialog;
        } else {
            // Fresh builder for the non-mobile dialog, which takes its title from the EXTRA_TITLE
            // argument.
            dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder.setView(dateView);
            dialogBuilder.setTitle(titleRes);

            // Reports once; AlertDialog then dismisses itself by default.
            dialogBuilder.setPositiveButton(R.string.GENERIC_SAVE, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (listener != null) {
                        listener.onDateSelected(selectedDate);
                    }
                }
            });
            dialogBuilder.setNegativeButton(R.string.GENERIC_CANCEL, null);
            final AlertDialog dialog = dialogBuilder.create();

            dialog.setCanceledOnTouchOutside(true);
            UIPopupHelperKt.applyPopupStyle(dialog);
            return dialog;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // In dialog mode the view lives inside the AlertDialog, so the superclass view is
        // returned; otherwise the panel inflates its own view below.
        if (dialogBuilder != null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        // Same picker setup as the dialog path; the frames keep the visibility they have in the
        // layout.
        final View dateView = inflater.inflate(R.layout.new_rec_date_panel, container, false);

        datePicker = dateView.findViewById(R.id.datePicker);
        timePicker = dateView.findViewById(R.id.timePicker);
        frameDatePicker = dateView.findViewById(R.id.frameDatePicker);
        frameTimePicker = dateView.findViewById(R.id.frameTimePicker);

        final GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(startDate);
        timePicker.setHour(cal.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(cal.get(Calendar.MINUTE));
        timePicker.setOnTimeChangedListener(this);

        datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), this);
        datePicker.setMinDate(System.currentTimeMillis() - 1000);

        return dateView;
    }

    @Override
    public final void onDateChanged(final DatePicker datePicker, final int year, final int month, final int day) {
        final GregorianCalendar cal = calendar;
        // The DatePicker month is 0-based, matching Calendar.MONTH, so it is passed to cal.set
        // unchanged.
        cal.setTime(selectedDate);

        // Only the day changes. Hour, minute and any seconds already held in selectedDate are
        // kept, unless the result falls before now.
        cal.set(year, month, day, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));

        // Unless repeating, a start before now is raised to now, and the time picker is moved to
        // match.
        if (!repeat && cal.getTimeInMillis() < System.currentTimeMillis()) {
            // Example: at 14:30 today with selectedDate at 09:00, picking today gives 09:00, which
            // is before now, so selectedDate becomes 14:30 and the time picker moves to 14:30;
            // picking tomorrow keeps 09:00.
            cal.setTimeInMillis(System.currentTimeMillis());
            final int nowHour = cal.get(Calendar.HOUR_OF_DAY), nowMinute = cal.get(Calendar.MINUTE);
            selectedDate.setTime(cal.getTimeInMillis());
            if (timePicker != null) {
                timePicker.setHour(nowHour);
                timePicker.setMinute(nowMinute);
            }
            // cal and selectedDate now hold the same instant, so the shared assignment below
            // stores the raised time.
            cal.setTime(selectedDate);
        }

        selectedDate.setTime(cal.getTimeInMillis());

        // Only an embedded panel reports each edit; a dialog reports from its Save button.
        if (dialogBuilder == null && listener != null) {
            listener.onDateSelected(selectedDate);
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // Views are dropped with the view hierarchy; onDateChanged checks timePicker for null
        // before moving it.
        datePicker = null;
        timePicker = null;
        frameDatePicker = null;
        frameTimePicker = null;
    }

    @Override
    public final void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        final GregorianCalendar cal = calendar;
        cal.setTime(selectedDate);

        // The day is kept and only hour and minute are replaced; seconds and milliseconds stay as
        // they were in selectedDate.
        final int year = cal.get(Calendar.YEAR), month = cal.get(Calendar.MONTH), date = cal.get(Calendar.DATE);
        cal.set(year, month, date, hourOfDay, minute);

        // Example: at 14:30 today, choosing 13:00 on today's date is in the past, so the time
        // becomes now and the picker is moved back to 14:30; 13:00 on a later day is kept.
        if (!repeat && cal.getTimeInMillis() < System.currentTimeMillis()) {
            cal.setTimeInMillis(System.currentTimeMillis());
            timePicker.setHour(cal.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(cal.get(Calendar.MINUTE));
        }

        selectedDate.setTime(cal.getTimeInMillis());

        if (dialogBuilder == null && listener != null) {
            listener.onDateSelected(selectedDate);
        }
    }

    /**
     * Receives the fragment's own selectedDate object, which the fragment keeps changing
     * afterwards, so a listener that stores it sees later edits unless it copies it.
     */
    public interface DatePanelListener {
        void onDateSelected(final Date selectedDate);
    }

}
