/*
 * Pairs a user token with a content id as a value object. Equality and hashing use only these two
 * final fields, so the mutable alternate fields never affect either.
 */
package tv.mirada.iris.android.androidinterface.model;

import java.util.Objects;

import unnamed.TextJoiner;

public class TrackingInfo {
   public final String userToken;
   public final String contentId;
   public String altUserToken;
   public String altContentId;

   public TrackingInfo(String userToken, String contentId) {
      // Null arguments become empty strings, so both final fields are never null and a null token
      // equals an empty one.
      this.userToken = userToken == null ? "" : userToken;
      this.contentId = contentId == null ? "" : contentId;
   }

   @Override
   public final boolean equals(Object other) {
      boolean result = true;
      if(this == other) {
         result = true;
      } else if(!(other instanceof TrackingInfo)) {
         result = false;
      } else {
         TrackingInfo info = (TrackingInfo)other;
         if(!Objects.equals(this.userToken, info.userToken) || !Objects.equals(this.contentId, info.contentId)) {
            result = false;
         }
      }

      return result;
   }

   @Override
   public final int hashCode() {
      return Objects.hash(this.userToken, this.contentId);
   }

   @Override
   public final String toString() {
      return TextJoiner.appendCharAndBuild(new StringBuilder("TrackingInfo{userToken=").append(this.userToken)
            .append(", contentId='"), this.contentId, '}');
   }
}
