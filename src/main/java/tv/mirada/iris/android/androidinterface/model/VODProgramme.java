/*
 * On-demand programme data: availability and publication date windows plus a list of playables.
 * The list starts as an empty ArrayList, so callers can add to it without a null check.
 */
package tv.mirada.iris.android.androidinterface.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class VODProgramme extends ContentDelivery {
   public Date availabilityStart;
   public Date availabilityEnd;
   public List playableList;
   public Date publicationStart;
   public Date publicationEnd;

   /** The playables of this programme, typed. */
   @SuppressWarnings("unchecked")
   public List<Playable> getPlayables() {
      // Unchecked cast of the same list object, not a copy. An element that is not a Playable
      // fails only when it is read as one.
      return (List<Playable>) playableList;
   }

   public VODProgramme() {
      this.playableList = new ArrayList();
   }

   @Override
   public final String toString() {
      String events = Arrays.toString((Object[])null);
      List playables = this.playableList;
      Date start = this.availabilityStart;
      Date end = this.availabilityEnd;
      StringBuilder builder = (new StringBuilder()).append("VODProgramme{, events=").append(events).append(", playableList=").append(playables).append(", availabilityStart=");
      String startText = String.valueOf(start);
      return builder.append(startText).append(", availabilityEnd=").append(end).append("}").toString();
   }
}
