/*
 * Mutable holder for one timeshift block: its start and end dates and a signal status string, with
 * a toString that prints all three.
 */
package tv.mirada.iris.android.androidinterface.model;

import java.util.Date;

import unnamed.TextJoiner;

public class TimeshiftStatusBlock {
   public Date startTime;
   public Date endTime;
   public String signalStatus;

   @Override
   public final String toString() {
      return TextJoiner.appendAndBuild(new StringBuilder("TimeshiftStatusBlock{start=").append(this.startTime)
            .append(", end=").append(this.endTime).append(", signalStatus='"), this.signalStatus, "'}");
   }
}
