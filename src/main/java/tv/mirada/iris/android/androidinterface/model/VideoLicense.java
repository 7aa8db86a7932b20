/*
 * Value object for a video license with four final fields: URL, format, DRM provider and a list of
 * licenses. Equality and hashing cover all four.
 */
package tv.mirada.iris.android.androidinterface.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import unnamed.ReflectionHelper;

public class VideoLicense {
   public final List licenses;
   public final String format;
   public final String url;
   public final String drmProvider;

   public VideoLicense(String url, String format, String drmProvider, ArrayList licenses) {
      this.url = url;
      List licenseList;
      if(licenses == null) {
         // A null list becomes the shared immutable empty list, so licenses is never null. A
         // non-null list is stored as given, so the caller's later changes to it show through
         // here.
         licenseList = Collections.emptyList();
      } else {
         licenseList = licenses;
      }

      this.licenses = licenseList;
      this.format = format;
      this.drmProvider = drmProvider;
   }

   @Override
   public final boolean equals(Object other) {
      boolean result = true;
      if(this == other) {
         return true;
      }

      // The exact-class check means an instance of a subclass never equals a plain VideoLicense.
      if(other != null && this.getClass() == other.getClass()) {
         VideoLicense license = (VideoLicense)other;
         if(!Objects.equals(this.url, license.url) || !Objects.equals(this.format, license.format) || !Objects.equals(this.drmProvider, license.drmProvider) || !Objects.equals(this.licenses, license.licenses)) {
            result = false;
         }

         return result;
      }

      return false;
   }

   @Override
   public final int hashCode() {
      return Objects.hash(new Object[]{this.url, this.format, this.drmProvider, this.licenses});
   }

   @Override
   public final String toString() {
      return ReflectionHelper.appendListAndBuild(new StringBuilder("VideoLicense{url='").append(this.url)
            .append("', format='").append(this.format).append("', drmProvider='").append(this.drmProvider)
            .append("', licenses="), this.licenses, '}');
   }
}
