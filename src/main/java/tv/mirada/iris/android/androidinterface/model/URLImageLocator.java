/*
 * Describes an image as a URL template holding an {image-size} placeholder, along with the sizes
 * it offers, an image type and an optional map from size to a replacement string. resolveUrl fills
 * in the placeholder for a requested size. write and read move a locator through a binary data
 * stream, and read must consume the fields in the order write emits them: the URL, the size list,
 * a type flag with the type name, then the replacement map as strings.
 */
package tv.mirada.iris.android.androidinterface.model;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import tv.mirada.iris.android.androidinterface.util.SerializerUtils;

import unnamed.ResultCallback;

public class URLImageLocator extends ImageLocator implements Serializable {
   public final String url;
   public Images.Size[] sizes;
   public Images.Type type;
   public Map sizesReplacement;

   public URLImageLocator(String url) {
      // Removes every bracket, backslash and double quote, so an array-like value such as
      // ["img/{image-size}.png"] becomes img/{image-size}.png.
      this.url = url.replace("[", "").replace("]", "").replace("\\", "").replace("\"", "");
   }

   public URLImageLocator(String url, Images.Type type, Map sizesReplacement) {
      this(url);
      this.type = type;
      if(sizesReplacement != null) {
         // With a replacement map, the offered sizes are exactly its keys. A null map leaves both
         // sizes and sizesReplacement null.
         this.sizes = (Images.Size[])sizesReplacement.keySet().toArray(new Images.Size[0]);
         this.sizesReplacement = sizesReplacement;
      }

   }

   public URLImageLocator(String url, Images.Type type, Images.Size[] sizes) {
      this(url);
      this.type = type;
      this.sizes = sizes;
   }

   public static URLImageLocator read(DataInputStream stream) throws IOException {
      String url = SerializerUtils.readString(stream);
      List sizeList = SerializerUtils.readList(stream, new ResultCallback(1));
      boolean hasType = stream.readBoolean();
      Images.Type type = null;
      if(hasType) {
         // An unknown type name makes valueOf throw IllegalArgumentException, which is not caught
         // here and escapes read.
         type = Images.Type.valueOf(stream.readUTF());
      }

      HashMap replacements;
      try {
         HashMap storedReplacements = SerializerUtils.readStringMap(stream);
         if(storedReplacements != null) {
            replacements = new HashMap(storedReplacements.size());
            Iterator iterator = storedReplacements.entrySet().iterator();

            while(iterator.hasNext()) {
               Map.Entry entry = (Map.Entry)iterator.next();
               replacements.put(Images.Size.valueOf((String)entry.getKey()), (String)entry.getValue());
            }
         } else {
            replacements = null;
         }
      } catch (Exception e) {
         // Any failure while reading or converting the map drops the whole map instead of failing
         // the read. This includes a size name that Images.Size.valueOf rejects.
         replacements = null;
      }

      // When a map was restored, the stored size list is ignored and the sizes come from the map
      // keys instead.
      if(replacements != null) {
         return new URLImageLocator(url, type, replacements);
      }

      Images.Size[] sizes = sizeList != null ? (Images.Size[])sizeList.toArray(new Images.Size[0]) : null;
      return new URLImageLocator(url, type, sizes);
   }

   @Override
   public final void write(DataOutputStream stream) throws IOException {
      SerializerUtils.writeString(stream, this.url);
      List sizeList;
      if(this.sizes == null) {
         sizeList = null;
      } else {
         sizeList = Arrays.asList(this.sizes);
      }

      // -1 marks a missing size list
      if(sizeList == null) {
         stream.writeInt(-1);
      } else {
         stream.writeInt(sizeList.size());
         for(Object size : sizeList) {
            SerializerUtils.writeString(stream, ((Images.Size)size).name());
         }
      }

      Images.Type type = this.type;
      if(type == null) {
         stream.writeBoolean(false);
      } else {
         stream.writeBoolean(true);
         stream.writeUTF(type.name());
      }

      Map replacements = this.sizesReplacement;
      HashMap storedReplacements = null;
      if(replacements != null) {
         storedReplacements = new HashMap(replacements.size());
         Iterator iterator = replacements.entrySet().iterator();

         while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            storedReplacements.put(((Images.Size)entry.getKey()).name(), (String)entry.getValue());
         }
      }

      // Enum keys are turned into their names so the map can be written as plain strings; read
      // maps them back with Images.Size.valueOf.
      SerializerUtils.writeStringMap(storedReplacements, stream);
   }

   public final String resolveUrl(Images.Size size) {
      Images.Size[] sizes = this.sizes;
      String url = this.url;
      String result;
      // Without sizes, the URL is returned untouched, placeholder included.
      if(sizes == null) {
         result = url;
      } else {
         Map replacements = this.sizesReplacement;
         if(replacements != null) {
            String replacement = (String)replacements.get(size);
            // A size missing from the map replaces the placeholder with an empty string, so
            // img/{image-size}.png with no entry becomes img/.png.
            if(replacement == null) {
               replacement = "";
            }

            result = url.replace("{image-size}", replacement);
         } else {
            // Otherwise the placeholder becomes the size's toString in lower case, so a size that
            // prints as LARGE yields img/large.png.
            result = url.replace("{image-size}", size.toString().toLowerCase());
         }
      }

      return result;
   }

   @Override
   public final boolean equals(Object other) {
      if(this == other) {
         return true;
      }

      if(other != null && this.getClass() == other.getClass()) {
         URLImageLocator locator = (URLImageLocator)other;
         return Objects.equals(this.url, locator.url) && Arrays.equals(this.sizes, locator.sizes) && Objects.equals(this.sizesReplacement, locator.sizesReplacement) && this.type == locator.type;
      }

      return false;
   }

   @Override
   public final int hashCode() {
      int fieldsHash = Objects.hash(new Object[]{this.url, this.sizesReplacement, this.type});
      int sizesHash = Arrays.hashCode(this.sizes);
      // Arrays.hashCode is used for sizes because equals compares that array by content, so equal
      // locators get equal hashes.
      return fieldsHash * 31 + sizesHash;
   }

   @Override
   public final String toString() {
      return "URLImageLocator{url='" + this.url + "', sizes=" + Arrays.toString(this.sizes) + ", sizesReplacement=" + this.sizesReplacement + ", type=" + this.type + "}";
   }
}
