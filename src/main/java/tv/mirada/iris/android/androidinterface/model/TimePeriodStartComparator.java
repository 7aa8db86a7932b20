/*
 * Orders TimePeriod objects by start time, earliest first, comparing their millisecond values;
 * both arguments must be TimePeriods whose start times are not null.
 */
package tv.mirada.iris.android.androidinterface.model;

import java.util.Comparator;

class TimePeriodStartComparator implements Comparator {
   public TimePeriodStartComparator() {
   }

   @Override
   public final int compare(Object first, Object second) {
      TimePeriod firstPeriod = (TimePeriod)first;
      TimePeriod secondPeriod = (TimePeriod)second;
      long firstStart = firstPeriod.getStartTime().getTime();
      long secondStart = secondPeriod.getStartTime().getTime();
      // Starts of 1000 and 2000 give -1. Comparing the values directly also avoids the overflow
      // that subtracting two longs could cause.
      return firstStart == secondStart ? 0 : (firstStart < secondStart ? -1 : 1);
   }
}
