package tv.mirada.iris.android.androidcomponents.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

import tv.mirada.iris.android.androidinterface.model.Content;
import tv.mirada.iris.android.androidinterface.model.ContentDelivery;
import tv.mirada.iris.android.androidinterface.model.Event;
import tv.mirada.iris.android.androidinterface.model.Product;
import tv.mirada.iris.android.androidinterface.model.Recording;
import tv.mirada.iris.android.androidinterface.model.RecordingEntity;
import tv.mirada.iris.android.androidinterface.model.VODProgramme;
import tv.mirada.iris.android.inspire.izzigo.R;
import tv.mirada.iris.android.shared.delivery.ProductDelivery;
import tv.mirada.iris.android.shared.util.TimeUtil;
import tv.mirada.iris.assembler.Assemblers;

import unnamed.SearchItemClickListener;
import unnamed.StringConcat;
import unnamed.TextJoiner;

/**
 * Utility class used to interact with Content Delivery
 *
 */
public class DeliveryHelper {


  /**
   * Gets the label associated with a Delivery object
   *
   * @param context application context
   * @param delivery the delivery object to create the schedule label text
   * @return schedule label
   */
  public static String getScheduleLabel(final Context context, final Object delivery) {
    // Delivery types other than Event, Recording and VODProgramme produce an empty label.
    String scheduleLabel = "";
    boolean isEvent = (delivery instanceof Event);
    // A Recording is later cast to RecordingEntity, so every Recording passed here must also be a
    // RecordingEntity or the cast throws ClassCastException.
    boolean isRecording = (delivery instanceof Recording);
    boolean isMovie = (delivery instanceof VODProgramme);

    // separating the logic to generate different labels according to the delivery type
    if (isEvent) {
      final Event event = (Event) delivery;
      // Get the schedule label through the DateUtil
      if (!event.isLive()) {
        scheduleLabel = Assemblers.getDateUtil().formatDate(context, event.start);
      } else {
        // A live event gets a countdown label only while start <= now < end. Outside that window
        // the label stays empty. Example: with the end 25 minutes away, getMinutesUntil gives 25,
        // and 25 * 60 = 1500 seconds are formatted as 25 minutes.
        final long currentTime = System.currentTimeMillis();
        long eventDuration = event.end.getTime() - event.start.getTime();

        // start + duration is the end time, so this is the window check from start (inclusive) to
        // end (exclusive).
        if (currentTime >= event.start.getTime() && currentTime < (event.start.getTime() + eventDuration)) {
          scheduleLabel = String.format(context.getString(R.string.label_format_ends_in), formatMinutesAsDuration(context, getMinutesUntil(event.end) * 60));
        }
      }

    } else if (isRecording || isMovie) {
      final RecordingEntity recordingEntity;
      final Date startDate;

      if (isMovie) {
        final VODProgramme vodProgramme = (VODProgramme) delivery;
        // A movie shows its running time instead of a date. The content's duration must be in
        // seconds because formatMinutesAsDuration divides by 60.
        scheduleLabel = formatMinutesAsDuration(context, vodProgramme.content.duration);
      } else {
        recordingEntity = (RecordingEntity) delivery;
        startDate = recordingEntity.getStartTime();
        scheduleLabel = Assemblers.getDateUtil().formatDate(context, startDate);
      }
    }

    // Append the start time to the date label.
    if (isEvent) {
      Event event = (Event) delivery;
      if (!event.isLive()) {
        return scheduleLabel + " " + TimeUtil.formatTime(event.start);
      }
    }

    // A recording gets its start time appended after the date. A movie gets nothing appended.
    if (isRecording) {
      RecordingEntity recordingEntity;
      recordingEntity = (RecordingEntity) delivery;
      scheduleLabel = scheduleLabel + " " + TimeUtil.formatTime(recordingEntity.getStartTime());
    }
    return scheduleLabel;
  }

  /**
   * @param remainingTilExpiration
   *     This is remaining time until a given date in seconds
   * @param endDateTime
   *     This is the end of a rent
   * @return
   *         If the rent has more than 30 days it displays only the end date in the form of "d M", example "9 Ene".
   *         If the rent has more than 2 days but at most 30 days, it displays the duration in whole days.
   *         If the duration is at most 2 days but at least 1 hour, it displays the hours, and below 3 hours also the minutes.
   *         Example: 1 Hour 10 minutes = "1 h 10 min"
   *         If the total time in any case is less than 1 hour, it will display the countdown in minutes format:
   *         Example: 40 min
   */
  public static String formatDurationOrDate(final long remainingTilExpiration, final Date endDateTime, final Context context) {
    String displayTime;
    // 30 days is 2,592,000 seconds. endDateTime is only read in this branch, so it may be null for
    // shorter durations.
    if (remainingTilExpiration > 30 * TimeUnit.DAYS.toSeconds(1)) {
      SimpleDateFormat sdf = new SimpleDateFormat("d' 'MMM", Locale.getDefault());
      displayTime = sdf.format(endDateTime);
    } else if (remainingTilExpiration > TimeUnit.DAYS.toSeconds(2)) {
      // Days are truncated: 255,600 s (2 d 23 h) shows 2. Exactly 172,800 s (2 d) is not above the
      // threshold, so it shows 48 hours.
      long daysRemaining = remainingTilExpiration / TimeUnit.DAYS.toSeconds(1);
      displayTime = TextJoiner.formatUnit(context, R.string.label_day_short, new StringBuilder("").append(daysRemaining));
    } else if (remainingTilExpiration >= TimeUnit.HOURS.toSeconds(1)) {
      // Example: 4,200 s gives 1 hour with 600 s left over, which appends 10 minutes.
      long hoursRemaining = remainingTilExpiration / TimeUnit.HOURS.toSeconds(1);
      displayTime = TextJoiner.formatUnit(context, R.string.label_hour_short, new StringBuilder("").append(hoursRemaining));

      // Minutes are appended only below 3 hours, and only when at least one whole minute remains:
      // 2 h 59 min shows both parts, 3 h 10 min shows only the hours.
      if (hoursRemaining < 3) {
        long secondsRemaining = remainingTilExpiration - TimeUnit.HOURS.toSeconds(hoursRemaining);
        if (secondsRemaining / TimeUnit.MINUTES.toSeconds(1) != 0) {
          displayTime =  TextJoiner.join(displayTime, " ", formatMinutesFromSeconds(context, secondsRemaining));
        }
      }
    } else {
      // Below one hour the minutes are truncated, so 59 seconds shows 0.
      displayTime = formatMinutesFromSeconds(context, remainingTilExpiration);
    }
    return displayTime;
  }

  /**
   * @param beginDateTime
   *     This is the beginning of a rent
   * @param endDateTime
   *     This is the end of a rent
   * @return
   *         If the duration is at least 2 days and 30 minutes it displays the days, rounded up from 12 hours.
   *         If the duration is at least 3 hours it displays the hours, rounded up from 30 minutes.
   *         If the duration is at least 1 hour it displays in hour + minutes format.
   *         Example: 1 Hour 10 minutes = "1h 10m"
   *         If the total time in any case is less than 1 hour, it will display the countdown in minutes format.
   *         Example: 40m
   *         If the end is not after the beginning, the expired label is returned.
   */
  public static String formatTimeBetween(Date beginDateTime, Date endDateTime, final Context context) {
    // If either date is null, the result is an empty string.
    String displayTime = "";

    if (beginDateTime != null && endDateTime != null) {
      // The millisecond difference is truncated to seconds, so an end less than 1 s after the
      // begin counts as 0 and gives the expired label.
      long diff = endDateTime.getTime() - beginDateTime.getTime();
      long difference = diff / 1000;
      if (difference > 0) {

        // Example: 200,000 s splits into 2 days, 7 h, 33 min and 20 s.
        int seconds = (int) (difference % TimeUnit.MINUTES.toSeconds(1));
        int minutes = (int) ((difference % TimeUnit.HOURS.toSeconds(1)) / 60);
        int hours = (int) ((difference % TimeUnit.DAYS.toSeconds(1)) / TimeUnit.HOURS.toSeconds(1));
        int days = (int) (difference / TimeUnit.DAYS.toSeconds(1));
        
        // Rounded hours never carry into days. Rounded days count 12 h as a whole day: 2 d 12 h
        // gives 3, and 2 d 7 h gives 2.
        int roundedHours = minutes >= 30 ? hours + 1 : hours;
        int roundedDays = hours >= 12 ? days + 1 : days;

        // 2 days 30 minutes is 174,600 s. From 3 h up to that point the total is shown in hours,
        // e.g. 3 h 30 min gives 4.
        if (difference >= TimeUnit.DAYS.toSeconds(2) + TimeUnit.MINUTES.toSeconds(30)) {
          displayTime = TextJoiner.formatUnit(context, R.string.label_day_short, TextJoiner.numberBuilder(roundedDays));
        } else if (difference >= TimeUnit.HOURS.toSeconds(3)) {
          displayTime = TextJoiner.formatUnit(context, R.string.label_hours_abbreviation, TextJoiner.numberBuilder(days * 24 + roundedHours));
        } else if (difference >= TimeUnit.HOURS.toSeconds(1)) {
          if (minutes == 0) {
            displayTime = TextJoiner.formatUnit(context, R.string.label_hour_short, TextJoiner.numberBuilder(hours));
          } else {
            // The hour count and hour label are built into the number, so the minute label follows
            // only the minutes, e.g. 1h 10 then the minute label.
            displayTime = TextJoiner.formatUnit(context, R.string.label_minute_short, TextJoiner.numberBuilder(hours).append(context.getString(R.string.label_hour_short)).append(" ").append(minutes));
          }
        } else {
          // A partial minute rounds up: 40 min 1 s shows 41, and 59 min 30 s shows 60.
          minutes = minutes + ((seconds > 0) ? 1 : 0);
          displayTime = TextJoiner.formatUnit(context, R.string.label_minute_short, TextJoiner.numberBuilder(minutes));
        }
      } else {
        displayTime = context.getResources().getString(R.string.label_expired);
      }
    }
    return displayTime;
  }

  /**
   * @param endDateTime
   *     This is the end of a rent
   * @return "Expires in " + timeRemaining Example "Expires in 2d" see {@link DeliveryHelper#formatTimeBetween(
   *Date, Date, Context)} for further description
   */
  public static String getExpiresInText(final Context context, final Date endDateTime) {
    // The remaining time is measured from the current clock.
    String expiresInText = formatTimeBetween(new Date(System.currentTimeMillis()), endDateTime, context);

    // An empty result (null end date) and the expired label are returned without the "expires in"
    // wrapper.
    if (!expiresInText.isEmpty() && !context.getResources().getString(R.string.label_expired).equals(expiresInText)) {
      expiresInText = String.format(context.getResources().getString(R.string.label_expires_in), expiresInText);
    }

    return expiresInText;
  }

  /**
   * Receives an hour and displays the valid format for abreviations for hours
   * more than one hour displays the number of hours in the format of 2h and if there are less
   * of one hour it would display the result  in minutes format with 59 min abreviations or 1 min abbreviation.
   *
   * @param hours
   *     Number of hours
   * @return The valid format for abreviations for hours
   */
  public static String formatHours(final Context context, final int hours) {

    // A null context gives an empty string.
    if (context != null) {
      if (hours >= 1) {
        return TextJoiner.formatUnit(context, R.string.label_hours_abbreviation, TextJoiner.numberBuilder(hours));
      } else if (hours < 1) {
        // Any value below 1 (0 or negative) becomes hours * 60 minutes, so 0 yields the
        // zero-minute label.
        return formatMinutes(context, hours * 60);
      }
    }
    return "";
  }


  /**
   * Receives a seconds value and displays the valid format for minutes abbreviations.
   *
   * @param seconds
   *     Number of Seconds
   * @return The valid format for abbreviations for minutes.
   */
  public static String formatMinutesFromSeconds(final Context context, final long seconds) {
    // Seconds are truncated to whole minutes (119 gives 1). Unlike formatMinutes, the same
    // resource is used for every count.
    return TextJoiner.formatUnit(context, R.string.label_minute_abbreviation, TextJoiner.toStringBuilder(StringConcat.concatLong("", seconds / 60)));
  }


  /**
   * Receives a minutes value and displays the valid format for minutes abbreviations.
   *
   * @param minutes
   *     Number of minutes
   * @return The valid format for abbreviations for minutes.
   */
  public static String formatMinutes(final Context context, final int minutes) {
    if (context != null) {
      // Only exactly 1 uses the singular resource. 0 and negative counts use the plural one.
      if (minutes != 1) {
        return TextJoiner.formatUnit(context, R.string.label_minutes_abbreviation, TextJoiner.numberBuilder(minutes));
      } else if (minutes == 1) {
        return TextJoiner.formatUnit(context, R.string.label_minute_abbreviation, TextJoiner.numberBuilder(minutes));
      }
    }
    return "";
  }

  /**
   * @param endDate
   *     This is date in the future
   * @return If the date has at least 31 days and 12 hours left it displays only the end date in the form of "Until d M". Example: "Until 9 Jan"
   *         If the date have less time more than 2 days it will display in days
   *         if less than 2 days it will display the countdown in hours 1h
   *         then will show just minutes
   *         "4m remaining" (Max 59m)
   */
  public static String getRemainingUntilText(final Context context, final Date endDate) {
    String remainingUntilText = "";
    // A null end date, or one not at least a second in the future, yields an empty string.
    if (endDate != null) {
      long diff = endDate.getTime() - System.currentTimeMillis();
      long difference = diff / 1000;

      if (difference > 0) {
        int seconds = (int) (difference % TimeUnit.MINUTES.toSeconds(1));
        int minutes = (int) ((difference % TimeUnit.HOURS.toSeconds(1)) / 60);
        int hours = (int) ((difference % TimeUnit.DAYS.toSeconds(1)) / TimeUnit.HOURS.toSeconds(1));
        int days = (int) (difference / TimeUnit.DAYS.toSeconds(1));

        int roundedHours = minutes >= 30 ? hours + 1 : hours;
        int roundedDays = hours >= 12 ? days + 1 : days;

        String durationString;
        // 31 days 12 hours is 2,721,600 s. From that point the end date is shown instead of a
        // countdown.
        if (difference >= TimeUnit.DAYS.toSeconds(31) + TimeUnit.HOURS.toSeconds(12)) {
          DateFormat sdf = new SimpleDateFormat("d' 'MMM", Locale.getDefault());
          String endTime = sdf.format(endDate);
          remainingUntilText = String.format(context.getResources().getString(R.string.label_until_time), endTime);
        } else {
          // value selects the plural form of the remaining-time wrapper. The combined
          // hours-and-minutes text passes 0.
          int value;
          if (difference >= TimeUnit.DAYS.toSeconds(2) + TimeUnit.MINUTES.toSeconds(30)) {
            durationString = TextJoiner.formatUnit(context, R.string.label_day_short, TextJoiner.numberBuilder(roundedDays));
            value = roundedDays;
          } else if (difference >= TimeUnit.HOURS.toSeconds(3)) {
            value = days * 24 + roundedHours;
            durationString = TextJoiner.formatUnit(context, R.string.label_hours_abbreviation, TextJoiner.numberBuilder(value));
          } else if (difference >= TimeUnit.HOURS.toSeconds(1)) {
            if (minutes == 0) {
              value = hours;
              durationString = TextJoiner.formatUnit(context, R.string.label_hour_short, TextJoiner.numberBuilder(value));
            } else {
              durationString = TextJoiner.formatUnit(context, R.string.label_minute_short, TextJoiner.numberBuilder(hours).append(context.getString(R.string.label_hour_short)).append(" ").append(minutes));
              value = 0;
            }
          } else {
            // A partial minute rounds up: 4 min 10 s shows 5.
            value = minutes + ((seconds > 0) ? 1 : 0);
            durationString = TextJoiner.formatUnit(context, R.string.label_minute_short, TextJoiner.numberBuilder(value));
          }
          String plural = context.getResources().getQuantityString(R.plurals.label_plural_remaining_time, value);
          remainingUntilText = String.format(plural, durationString);
        }
      }
    }
    return remainingUntilText;
  }


  /**
   * Receives a seconds quantity and returns a appropriate formatted representation
   * of the duration in hours and minutes when appropriate ( if is less than an hour show the minutes)
   * Should receive always the duration in seconds
   *
   * @return Returns for example in 1h 30 m format.
   */
  public static String formatMinutesAsDuration(final Context context, final Integer seconds) {

    // A null context or null seconds gives an empty string.
    if (context != null && seconds != null) {
      int totalSeconds = seconds.intValue();
      // Rounds to the nearest minute: 5,370 s is 89.5 min, which rounds to 90 and shows 1 h 30
      // min. 29 s rounds to 0 and shows the zero-minute label.
      int totalMinutes = (int) Math.round((double) totalSeconds / 60);
      int hours = totalMinutes / 60;
      int minutes = totalMinutes % 60;

      if (hours != 0 && minutes != 0) {
        return TextJoiner.join(formatHours(context, hours), " ", formatMinutes(context, minutes));
      } else if (minutes == 0 && hours > 0) {
        return formatHours(context, hours);
      } else if (hours == 0 && minutes > 0) {
        return formatMinutes(context, minutes);
      } else if (minutes == 0 && hours == 0) {
        return formatMinutes(context, minutes);
      }
    }
    return "";
  }

  /**
   * @param purchaseValidityHrs
   *     hours in which the rental will expire.
   * @param endDateTime
   *     Date in wich the rent will expire
   * @return Formatted string describing the expiration period
   *         of the rent. If the validity is at least 30 days and 12 hours
   *         it is prefixed with the "until" text, otherwise with the "during" text.
   */
  public static String getPurchaseValidityText(final int purchaseValidityHrs, final Date endDateTime, final Context context) {
    String validityText = "";
    String purchaseValidity = "";
    try {
      // Hours are converted to seconds so the formatDurationOrDate thresholds apply: 720 h gives
      // 2,592,000 s, which is not above 30 days, so it shows 30 days. Any exception leaves the
      // text empty.
      purchaseValidity = formatDurationOrDate(TimeUnit.HOURS.toSeconds(purchaseValidityHrs), endDateTime, context);
    } catch (Exception e) {
    }

    if (!StringUtils.isEmpty(purchaseValidity)) {
      // 30 days 12 hours is 732 hours.
      if (purchaseValidityHrs >= TimeUnit.DAYS.toHours(30) + TimeUnit.HOURS.toHours(12)) {
        validityText = context.getString(R.string.purchase_product_until) +  " " + purchaseValidity;
      } else {
        validityText = context.getString(R.string.purchase_product_during) + " " +  purchaseValidity;
      }
    }
    return validityText;
  }


  /**
   * Null content gives the not-available label. A non-null content must have a non-null type,
   * since ordinal() is called on it.
   */
  public static String getContentSubtitle(Content content, Context context) {
    StringBuilder subtitle = new StringBuilder();

    if (content != null && !StringUtils.isEmpty(content.title)) {
      subtitle.append(content.title);
    } else {
      subtitle.append(context.getString(R.string.label_not_avaliable));
    }

    if (content != null) {
      // Content types are matched by their position in Content.Type
      switch (content.type.ordinal()) {
        // Ordinal 3 appends season, episode and episode title. A "|" separates the title from the
        // season, and spaces separate the remaining parts.
        case 3:
          if (!StringUtils.isEmpty(content.season)) {

            if (subtitle.length() > 0) {
              subtitle.append("|");
            }

            subtitle.append(context.getString(R.string.label_season_abbreviation)).append(content.season);
          }

          if (!StringUtils.isEmpty(content.episode)) {
            if (subtitle.length() > 0) {
              subtitle.append(" ");
            }
            subtitle.append(context.getString(R.string.label_episode_abbreviation)).append(content.episode);
          }

          if (!StringUtils.isEmpty(content.episodeTitle)) {
            if (subtitle.length() > 0) {
              subtitle.append(" ");
            }
            subtitle.append(content.episodeTitle);
          }
          break;
        // Ordinals 4 to 6 return a fixed title and discard what was built. Any other ordinal keeps
        // only the title.
        case 4:
          return context.getString(R.string.remote_control_usb_audio_title);
        case 5:
          return context.getString(R.string.remote_control_usb_video_title);
        case 6:
          return context.getString(R.string.remote_control_usb_image_title);
      }
    }

    return subtitle.toString();
  }

  /**
   * Receives a content of type episode and extracts the season,episode and episode title/name information of a content
   * to create a formated text with that info.
   *
   * @param content
   *     The content object to format.
   * @return the formatted text
   */
  public static String getSeasonEpisodeText(final Content content, final Context context) {
    boolean isEpisode = content != null && content.type != null && content.type.equals(Content.Type.EPISODE);

    // Only EPISODE content with a context yields text. Each part starts with a space, and the
    // final trim removes the leading one.
    if (!isEpisode || context == null) {
      return "";
    }

    StringBuilder seasonEpisodeText = new StringBuilder();

    if (content.season != null) {
      String season = " " + context.getString(R.string.label_season_abbreviation) + content.season;
      seasonEpisodeText.append(season);
    }

    if (content.episode != null) {
      String episode = " " + context.getString(R.string.label_episode_abbreviation) + content.episode;
      seasonEpisodeText.append(episode);
    }

    if (content.episodeTitle != null) {
      String episodeTitle = " " + content.episodeTitle;
      seasonEpisodeText.append(episodeTitle);
    }

    return seasonEpisodeText.toString().trim();
  }

  public static String getContentTitle(final Content content, final Context context) {
    StringBuilder title = new StringBuilder();

    // Null content gives an empty string. A non-null content must have a non-null type.
    if (content != null) {
      // Content types are matched by their position in Content.Type
      switch (content.type.ordinal()) {
        case 4:
          title.append(context.getString(R.string.remote_control_usb_audio_title));
          break;
        case 5:
          title.append(context.getString(R.string.remote_control_usb_video_title));
          break;
        case 6:
          title.append(context.getString(R.string.remote_control_usb_image_title));
          break;
        // The trim removes the leading space when the title is missing but season or episode text
        // exists.
        default:
          if (!StringUtils.isEmpty(content.title)) {
            title.append(content.title);
          }

          String seasonEpisodeText = getSeasonEpisodeText(content, context);

          if (seasonEpisodeText != null && !seasonEpisodeText.isEmpty()) {
            title.append(" ").append(seasonEpisodeText);
          }

          break;
      }
    }

    return title.toString().trim();
  }

  /**
   * Gets the number of minutes between current time and the given date, rounded up.
   *
   * @param date the date to count the minutes to
   * @return the number of minutes that remain until the date
   */
  public static int getMinutesUntil(final Date date) {
    // The date must be non-null. The result rounds up: 61 s away gives 2 and 1 ms gives 1. A date
    // 59 s in the past gives 0.
    long diff = date.getTime() - System.currentTimeMillis();
    return (int) Math.ceil(diff / 60000.0);
  }

  /**
   * Lets the user choose one of the given deliveries; a single delivery is selected directly.
   *
   * @param context
   *     context used to build the dialog
   * @param deliveries
   *     the deliveries to choose from
   */
  public static void showDeliverySelection(final Context context, final List<ContentDelivery> deliveries, final ProductDeliverySelectionListener listener) {

    // An empty list does nothing and never calls the listener. A single delivery is selected
    // without a dialog. Every ProductDelivery is built with a null product.
    final int deliveryCount = deliveries.size();

    if (deliveryCount == 1) {
      listener.onDeliverySelected(new ProductDelivery(null, deliveries.get(0)));
    } else if (deliveryCount > 1) {
      ArrayList<ProductDelivery> productDeliveries = new ArrayList<>(deliveries.size());

      for (final ContentDelivery delivery : deliveries) {
        productDeliveries.add(new ProductDelivery(null, delivery));
      }

      showSelectionDialog(context, productDeliveries, R.string.watch_selection_dialog, listener);
    }
  }

  public static void showSelectionDialog(final Context context, final ArrayList<ProductDelivery> deliveries, final int titleText,
      final ProductDeliverySelectionListener listener) {

    // Only a single entry bypasses the dialog. An empty list still shows a dialog with no items.
    if (deliveries.size() == 1) {
      listener.onDeliverySelected(deliveries.get(0));
    } else {
      final PurchaseProductArrayAdapter deliveryArrayAdapter = new PurchaseProductArrayAdapter<>(context, deliveries);

      ListView modeList = new ListView(context);
      AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.ChallengerDialogTheme);

      // Inflate the xml view
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.title_dialog_view, null);

      // Set the text on the title view
      TextView customText = (TextView) layout.findViewById(R.id.title_text);
      customText.setText(titleText);

      // Use the inflated layout as the dialog title
      builder.setCustomTitle(layout);

      AlertDialog.Builder alert = builder.setView(modeList).setTitle(titleText);
      final AlertDialog modeSelectDialog = alert.create();
      modeSelectDialog.setContentView(modeList);
      modeList.setAdapter(deliveryArrayAdapter);
      modeList.setOnItemClickListener(new SearchItemClickListener(modeSelectDialog, listener, 0));
      UIPopupHelperKt.styleDialog(modeSelectDialog);
      modeSelectDialog.show();
    }
  }

  public static class Clock {

  }

  /**
   * Callback interface that should be implemented by the corresponding UI layer
   *
   */
  public interface ProductDeliverySelectionListener<P extends Product, T extends ContentDelivery> {
    void onDeliverySelected(final ProductDelivery delivery);
  }
}
