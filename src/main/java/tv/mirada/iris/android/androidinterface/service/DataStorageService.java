/*
 * File-backed store rooted at one directory, where each name maps to a file directly inside it.
 * Callers save and load Java-serialized objects, raw bytes or sequences of modified-UTF-8 strings.
 * Every method except fileFor is synchronized on the instance, so calls through one service never
 * interleave. Failures are swallowed: readers return null or an empty set and writers return
 * false, so callers must check results.
 */
package tv.mirada.iris.android.androidinterface.service;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import unnamed.PrefixFilter;

public class DataStorageService extends Service {
   public final File directory;

   public DataStorageService(File directory, String name) {
      super(name, 0);
      this.directory = directory;
   }

   public final File fileFor(String name) {
      // Only builds the path; it creates neither the directory nor the file.
      return new File(this.directory, name);
   }

   public final synchronized boolean deleteFile(String name) {
      // Null or empty names are rejected before touching the disk, and a missing file also yields
      // false.
      if(name == null || name.isEmpty()) {
         return false;
      } else {
         File file = this.fileFor(name);
         return file.exists() && file.delete();
      }
   }

   /**
    * Deletes the files whose names start with prefix and returns how many were actually removed.
    * Files that fail to delete are not counted, and a missing directory gives 0.
    */
   public final synchronized int deleteFilesWithPrefix(String prefix) {
      int deleted;
      if(this.directory.exists()) {
         File[] files = this.directory.listFiles();
         int count = files.length;
         deleted = 0;

         for(int index = 0; index < count; ++index) {
            File file = files[index];
            if(file.getName().startsWith(prefix) && file.delete()) {
               ++deleted;
            }
         }
      } else {
         deleted = 0;
      }

      return deleted;
   }

   public final synchronized Set listFileNames(String prefix) {
      try {
         // A null listing from File.list, such as for a missing directory, and any thrown error
         // both end in an empty immutable set.
         String[] names = this.directory.list(new PrefixFilter(prefix));
         if(names != null) {
            return new HashSet(Arrays.asList(names));
         }
      } catch (Throwable e) {
      }

      return Collections.emptySet();
   }

   public final synchronized Object readObject(String name) {
      if(name != null && !name.isEmpty()) {
         System.currentTimeMillis();
         File file = this.fileFor(name);
         // A missing file, an unresolvable class and a corrupt stream all return null, so null
         // also means nothing was saved.
         try (ObjectInputStream stream = new ObjectInputStream(new FileInputStream(file))) {
            System.currentTimeMillis();
            return stream.readObject();
         } catch (FileNotFoundException e) {
            return null;
         } catch (Throwable e) {
            return null;
         }
      }

      return null;
   }

   public final synchronized byte[] readBytes(String name) {
      if(StringUtils.isEmpty(name)) {
         return null;
      }

      File file = this.fileFor(name);
      try {
         byte[] bytes;
         try (BufferedInputStream stream = new BufferedInputStream(new FileInputStream(file))) {
            // The array is sized to the file's whole length at the moment it is opened.
            bytes = new byte[(int)file.length()];
            stream.read(bytes);
         }

         return bytes;
      } catch (Throwable e) {
         return null;
      }
   }

   /**
    * Reads exactly count strings in the form writeStrings produces. If the file holds fewer,
    * readUTF reaches end of stream and the whole result is null, not a partial array.
    */
   public final synchronized String[] readStrings(int count, String name) {
      String[] result = null;
      if(StringUtils.isEmpty(name)) {
         return null;
      }

      File file = this.fileFor(name);
      try {
         String[] strings;
         try (DataInputStream stream = new DataInputStream(new FileInputStream(file))) {
            strings = new String[count];

            for(int index = 0; index < count; ++index) {
               strings[index] = stream.readUTF();
            }
         }

         result = strings;
      } catch (Throwable e) {
      }

      return result;
   }

   /**
    * Serializes value with Java object serialization, replacing any existing file. A
    * non-serializable value or an I/O failure returns false.
    */
   public final synchronized boolean writeObject(Object value, String name) {
      if(name != null && !name.isEmpty()) {
         System.currentTimeMillis();
         File file = this.fileFor(name);
         try {
            try (ObjectOutputStream stream = new ObjectOutputStream(new FileOutputStream(file))) {
               stream.writeObject(value);
               System.currentTimeMillis();
            }

            return true;
         } catch (Throwable e) {
            return false;
         }
      }

      return false;
   }

   public final synchronized boolean writeBytes(String name, byte[] bytes) {
      boolean written = false;
      if(StringUtils.isEmpty(name)) {
         return false;
      }

      File file = this.fileFor(name);
      try {
         try (FileOutputStream stream = new FileOutputStream(file)) {
            // A null array fails inside the try and so returns false.
            stream.write(bytes);
         }

         written = true;
      } catch (Throwable e) {
      }

      return written;
   }

   /**
    * Writes each string with writeUTF in order, so readStrings with the same count reads them
    * back. A null element stops the write and returns false, after the earlier strings have
    * already reached the file.
    */
   public final synchronized boolean writeStrings(String name, String... strings) {
      boolean written = false;
      if(StringUtils.isEmpty(name)) {
         return false;
      }

      File file = this.fileFor(name);
      try {
         try (DataOutputStream stream = new DataOutputStream(new FileOutputStream(file))) {
            for(int index = 0; index < strings.length; ++index) {
               stream.writeUTF(strings[index]);
            }
         }

         written = true;
      } catch (Throwable e) {
      }

      return written;
   }
}
