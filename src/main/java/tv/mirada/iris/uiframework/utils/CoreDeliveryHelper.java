/*
 * Formats display text for delivery: prices given in hundredths, the time left until an end date,
 * episode labels and content titles. All wording comes from string and plural resources, joined
 * with TextJoiner. getContentTitle uses getEpisodeSubtitle, which in turn uses formatEpisodeLabel.
 */
package tv.mirada.iris.uiframework.utils;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import tv.mirada.iris.android.androidinterface.model.Content;
import tv.mirada.iris.android.inspire.izzigo.R;

import unnamed.TextJoiner;

public class CoreDeliveryHelper {

    public static String formatPrice(Double price, Context context) {
        Formatter formatter = new Formatter();
        // Dividing by 100 turns 1999 into 19.99 before the currency_formatter pattern is applied.
        // A null price throws on unboxing.
        String currencyNumber = formatter.format(context.getString(R.string.currency_formatter), price / 100.0).toString();
        return context.getString(R.string.currency_name, currencyNumber);
    }

    /**
     * Formats the time remaining until the given end time:
     * - 31 days and 12 hours or more: "until d MMM"
     * - 2 days and 30 minutes or more: rounded days
     * - 3 hours or more: rounded hours
     * - 1 hour or more: hours, plus minutes when there are any
     * - less than 1 hour: minutes, rounded up
     * - end time already passed: "d MMM"
     *
     * @param endTime   end time for the program/epg to display the remaining time to
     * @param context   context
     * @param isShort   whether to use the short resource variants
     * @return formatted and translatable string representing the remaining time for the given end time date
     */
    public static String formatRemainingTime(Date endTime, Context context, Boolean isShort) {
        String resultingString;
        if (endTime == null) return "";
        // Integer division truncates, so less than one full second left, or an end time already
        // passed, takes the date branch at the end.
        long remainingTime = endTime.getTime() - System.currentTimeMillis();
        long remainingTimeSeconds = remainingTime / 1000;

        if (remainingTimeSeconds > 0) {
            // Splits the total into seconds within the minute, minutes within the hour, hours
            // within the day, and whole days. Example: 2 days 13 h 40 min 5 s gives days 2, hours
            // 13, minutes 40, seconds 5.
            int remainingTimeSecondsMin = (int) (remainingTimeSeconds % TimeUnit.MINUTES.toSeconds(1));
            int remainingTimeMinutes = (int) (remainingTimeSeconds % TimeUnit.HOURS.toSeconds(1) / 60);
            int remainingTimeHours = (int) (remainingTimeSeconds % TimeUnit.DAYS.toSeconds(1) / TimeUnit.HOURS.toSeconds(1));
            int remainingTimeDays = (int)(remainingTimeSeconds / TimeUnit.DAYS.toSeconds(1));
            // Rounds half up: 30 or more minutes adds an hour, and 12 or more hours adds a day.
            // The example above therefore gives 3 rounded days.
            int roundedHours = remainingTimeHours + (remainingTimeMinutes >= 30 ? 1 : 0);
            int roundedDays = remainingTimeDays + (remainingTimeHours >= 12 ? 1 : 0);
            // From 31 days 12 hours upward, the end date itself is shown as "d MMM" in the default
            // locale instead of a duration.
            if(remainingTimeSeconds >= TimeUnit.DAYS.toSeconds(31) + TimeUnit.HOURS.toSeconds(12)) {
                DateFormat remainingTimeFormatter = new SimpleDateFormat("d' 'MMM", Locale.getDefault());
                String remainingTimeString = isShort ? context.getResources().getString(R.string.label_until_time_short) : context.getResources().getString(R.string.label_until_time);
                resultingString = String.format(remainingTimeString, remainingTimeFormatter.format(endTime));
            } else {
                // quantity used to pick the plural form
                int remainingTimeQuantity = remainingTimeHours;
                String remainingTimeFormattedString;
                // The day threshold is 2 days 30 minutes. So 2 days 10 minutes still goes to the
                // hours branch and shows 48 (2 × 24 + 0).
                if (remainingTimeSeconds >= TimeUnit.DAYS.toSeconds(2) + TimeUnit.MINUTES.toSeconds(30)) {
                    remainingTimeFormattedString = TextJoiner.appendResource(context, R.string.label_day_short, TextJoiner.startWithNumber(roundedDays));
                    remainingTimeQuantity = roundedDays;
                } else if (remainingTimeSeconds >= TimeUnit.HOURS.toSeconds(3)) {
                    // Whole days are folded back into hours; 5 h 45 min gives 0 × 24 + 6 = 6.
                    remainingTimeQuantity = remainingTimeDays * 24 + roundedHours;
                    remainingTimeFormattedString = TextJoiner.appendResource(context, R.string.label_hours_abbreviation, TextJoiner.startWithNumber(remainingTimeQuantity));
                } else if (remainingTimeSeconds >= TimeUnit.HOURS.toSeconds(1)) {
                    if(remainingTimeMinutes == 0) {
                        remainingTimeFormattedString = TextJoiner.appendResource(context, R.string.label_hour_short, TextJoiner.startWithNumber(remainingTimeHours));
                    } else {
                        // 1 h 20 min reads as "1", the hour label, a space, then "20" with the
                        // minute label. The quantity is set to 0, so the plural resource uses its
                        // zero-count form.
                        remainingTimeFormattedString = TextJoiner.appendResource(context, R.string.label_minute_short,
                                TextJoiner.startWithNumber(remainingTimeHours).append(context.getString(R.string.label_hour_short)).append(" ").append(remainingTimeMinutes));
                        remainingTimeQuantity = 0;
                    }
                } else {
                    // Partial minutes round up: 40 min 15 s shows 41, and 5 seconds shows 1.
                    remainingTimeQuantity = remainingTimeMinutes + (remainingTimeSecondsMin > 0 ? 1 : 0);
                    remainingTimeFormattedString = TextJoiner.appendResource(context, R.string.label_minute_short, TextJoiner.startWithNumber(remainingTimeQuantity));
                }
                // The plural form follows the quantity chosen above. In the whole-hour case this
                // is the raw hour count.
                String remainingTimeQuantityString = isShort ? context.getResources().getQuantityString(R.plurals.label_plural_remaining_time_short, remainingTimeQuantity) : context.getResources().getQuantityString(R.plurals.label_plural_remaining_time, remainingTimeQuantity);
                // "%s remaining" -> "2 hours remaining"
                resultingString = String.format(remainingTimeQuantityString, remainingTimeFormattedString);
            }
        } else {
            Calendar c = Calendar.getInstance();
            c.setTime(endTime);
            // Uses the default locale's month abbreviation, with no "until" wording.
            String month = new SimpleDateFormat("MMM").format(c.getTime());
            resultingString = c.get(Calendar.DAY_OF_MONTH) + " " + month;
        }

        return resultingString;
    }

    public static String formatEpisodeLabel(Context context, String season, String episode, String title) {
        String episodeLabel = "";

        // Each non-null part gets a leading space and its abbreviation prefix. trim then removes
        // the space added before the first part.
        episodeLabel = TextJoiner.startWithText(episodeLabel + ((season != null ? " " + context.getString(R.string.label_season_abbreviation) + season : ""))).append(episode != null ? (" " + context.getString(R.string.label_episode_abbreviation) + episode) : "").append(title != null ? " " + title : "")
            .toString().trim();

        return episodeLabel;
    }

    public static String getEpisodeSubtitle(Content content, Context context) {
        String subTitle = "";
        boolean isEpisode = false;
        // Only episodes get a subtitle; any other type, a null type or a null context gives an
        // empty string.
        if(content != null && content.type != null && content.type.equals(Content.Type.EPISODE)) {
            isEpisode = true;
        }
        if(isEpisode && context != null) {
            subTitle = CoreDeliveryHelper.formatEpisodeLabel(context, content.season, content.episode, content.episodeTitle);
        }
        return subTitle;
    }

    public static String getContentTitle(Content content, Context context) {
        String title = "";
        if(content == null) return title;

        // content types 4, 5 and 6 use fixed audio, video and image titles
        switch(content.type.ordinal()) {
            // These cases depend on the declaration order of Content.Type constants, and
            // content.type must be non-null because ordinal() is called on it directly.
            case 4:
                title = context.getString(R.string.remote_control_usb_audio_title);
                break;
            case 5:
                title = context.getString(R.string.remote_control_usb_video_title);
                break;
            case 6:
                title = context.getString(R.string.remote_control_usb_image_title);
                break;
            default:
                // For other types, a non-empty title is joined with the episode subtitle when
                // there is one; either part may be empty.
                if(content.title != null && !content.title.isEmpty()) {
                    title = content.title;
                }
                String subTitle = getEpisodeSubtitle(content, context);
                if(subTitle != null && !subTitle.isEmpty()) {
                    title = TextJoiner.join(title, subTitle);
                }
                break;
        }

        // Trimming removes whitespace around the resource text or the joined title.
        return title.trim();
    }

    public static class Clock {
    }
}
