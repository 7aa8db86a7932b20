/*
 * Builds display titles for recordings and schedules. getRecordingName picks the source from the
 * runtime type of the entity: content or season/episode text from DeliveryHelper for recordings
 * and event schedules, a formatted start date and time for manual schedules and standalone
 * recordings, and a localized "every ..." phrase for daily, weekly, Monday-to-Friday and weekend
 * parents. formatDateTitle, the weekly case and getEveryWeekdayName share the two static date
 * formats.
 */
package tv.mirada.iris.android.androidcomponents.utility;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tv.mirada.iris.android.androidinterface.model.EventScheduledRecording;
import tv.mirada.iris.android.androidinterface.model.LinkedRecordingParent;
import tv.mirada.iris.android.androidinterface.model.ManualScheduledRecording;
import tv.mirada.iris.android.androidinterface.model.Recording;
import tv.mirada.iris.android.androidinterface.model.RecordingEntity;
import tv.mirada.iris.android.androidinterface.model.RecordingPeriod;
import tv.mirada.iris.android.inspire.izzigo.R;
import tv.mirada.iris.android.shared.util.TimeUtil;

public class RecordingNamingHelper {
    /**
     * Both formats use the default locale captured when the class loads, so a later change of
     * locale does not affect them.
     */
    public final static SimpleDateFormat dateFormat = new SimpleDateFormat("EEE d MMM yy", Locale.getDefault());
    public final static SimpleDateFormat dayFormat = new SimpleDateFormat("EEE", Locale.getDefault());

    /**
     * Formats the start time with the date pattern, strips periods, and upper-cases the first
     * letter of each whitespace-separated word; a formatted date of "mar. 5 sept. 23" becomes "Mar
     * 5 Sept 23".
     */
    public static String formatDateTitle(RecordingEntity recording) {
            // remove all periods to make the abbreviation of the month work better. "Sept." => "Sept"
            String dateText = dateFormat.format(recording.getStartTime()).replace(".","");
            StringBuilder sb = new StringBuilder(dateText.length());
            String[] words = dateText.split("\\s");
            for (int i = 0; i < words.length; i++) {
                if (i > 0) {
                    sb.append(" ");
                }
                sb.append(Character.toUpperCase(words[i].charAt(0)));
                sb.append(words[i].substring(1));
            }

            // %1s and %2s are minimum widths, not argument positions, so the date and the time
            // from TimeUtil, in the recording's time zone, are simply joined with one space.
            return String.format("%1s %2s", sb.toString(), TimeUtil.formatTime(recording.getStartTime(), recording.getTimeZone()));

    }

    /**
     * Returns an empty string for a null recording or null context. The type checks run in order,
     * so a Recording never reaches the later branches.
     */
    public static String getRecordingName(Context context, RecordingEntity recording) {
        String returnText = "";
        if (recording != null && context != null) {
            if (recording instanceof Recording) {
                Recording localRecording = (Recording) recording;

                // Series recordings with a delivery, content and alternatives are named by season
                // and episode text. Recordings without alternatives but with a seriesTitle and a
                // delivery are named by the content title.
                if (localRecording.isPartOfSeries() && localRecording.delivery != null && localRecording.delivery.content != null &&  localRecording.alternatives != null) {
                    returnText =  DeliveryHelper.getSeasonEpisodeText(localRecording.delivery.content, context);
                } else if (localRecording.alternatives == null && localRecording.seriesTitle != null
                        && localRecording.delivery != null) {
                    returnText =  DeliveryHelper.getContentTitle(localRecording.delivery.content, context);
                } else {
                    //show the date as the title of the recording
                    if (!localRecording.isPartOfSeries() && localRecording.scheduledStart != null) {
                        // Only a Recording that is not part of a series and has a scheduledStart
                        // gets a date title; any other Recording that reaches this point uses its
                        // raw title.
                        returnText =  formatDateTitle(localRecording);
                    }else {
                        returnText = recording.title;
                    }
                }
            } else if (recording instanceof EventScheduledRecording) {
                EventScheduledRecording scheduledRecording = ((EventScheduledRecording) recording);
                // Without an event or the event's content, the schedule's display name is used.
                if (scheduledRecording.event != null && scheduledRecording.event.content != null) {
                    returnText =  DeliveryHelper.getContentTitle(scheduledRecording.event.content, context);
                } else  {
                    returnText = scheduledRecording.getDisplayName();
                }
            } else if (recording instanceof ManualScheduledRecording) {
                returnText = formatDateTitle((ManualScheduledRecording) recording);
            } else if (recording instanceof LinkedRecordingParent) {
                LinkedRecordingParent linkedRecordingParent = ((LinkedRecordingParent) recording);
                // The period check limits the switch to the four handled values; a null or other
                // period falls back to the parent's title.
                if (linkedRecordingParent.period != null && (linkedRecordingParent.period == RecordingPeriod.WEEKLY || linkedRecordingParent.period
                        == RecordingPeriod.MONDAY_TO_FRIDAY || linkedRecordingParent.period == RecordingPeriod.WEEKEND || linkedRecordingParent.period
                        == RecordingPeriod.DAILY)) {
                    switch (linkedRecordingParent.period) {
                        case DAILY:
                            String time = TimeUtil.formatTime(linkedRecordingParent.scheduledStart, linkedRecordingParent.getTimeZone());
                            returnText =
                                    context.getResources().getString(R.string.recordings_name_daily, time);
                            break;
                        case WEEKLY:
                            // The abbreviated day loses its periods and gets an upper-case first
                            // letter, so "lun." becomes "Lun", and fills the same "every" pattern
                            // as the weekday and weekend cases.
                            String day = dayFormat.format(linkedRecordingParent.scheduledStart).replace(".","");
                            day = day.substring(0, 1).toUpperCase() + day.substring(1);

                            String startTime =  TimeUtil.formatTime(linkedRecordingParent.scheduledStart, linkedRecordingParent.getTimeZone());
                            returnText = context.getResources().getString(R.string.recordings_name_every,
                                    day, startTime);
                            break;
                        case MONDAY_TO_FRIDAY:
                            String week = context.getResources().getString(R.string.recordings_name_mon_fri);
                            String startTimeString =  TimeUtil.formatTime(linkedRecordingParent.scheduledStart, linkedRecordingParent.getTimeZone());

                            returnText = context.getResources().getString(R.string.recordings_name_every,
                                    week, startTimeString);
                            break;
                        case WEEKEND:
                            String weekend = context.getResources().getString(R.string.recordings_name_weekend);
                            String localizedTime =  TimeUtil.formatTime(linkedRecordingParent.scheduledStart, linkedRecordingParent.getTimeZone());

                            returnText = context.getResources().getString(R.string.recordings_name_every,
                                    weekend, localizedTime);

                            break;
                    }
                } else {
                    returnText =  linkedRecordingParent.title;
                }
            } else {
                returnText =  recording.getDisplayName();
            }
        }

        return returnText;
    }

    /**
     * Fills the "every" pattern with the abbreviated day of date, cleaned as in the weekly name,
     * and an empty string in place of the time.
     */
    public static String getEveryWeekdayName(Context context,
                                             Date date) {
        String day = dayFormat.format(date).replace(".","");
        day = day.substring(0, 1).toUpperCase() + day.substring(1);
        return context.getResources().getString(R.string.recordings_name_every, day, "");
    }
}
