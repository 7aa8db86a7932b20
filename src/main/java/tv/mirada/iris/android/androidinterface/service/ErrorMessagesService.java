/*
 * Keeps user-facing error messages, grouped and keyed, loaded from the "userMessages" module. When
 * onModulesUpdated reports that module, the service fetches messages for the module version,
 * replaces the in-memory map, tells the updater and saves the map to errormessages.data, which
 * loadFromCache reads back. getMessage looks up a group, then a key within it, falling back to an
 * empty string. refreshMessages refetches using the last known version.
 */
package tv.mirada.iris.android.androidinterface.service;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import tv.mirada.iris.android.androidinterface.comms.Result;
import tv.mirada.iris.android.androidinterface.model.Module;

public class ErrorMessagesService extends Service implements RetrofitService, VersionInfoDataSourceObserver {
   public final ErrorMessagesService.ErrorMessagesDataSource dataSource;
   public final DataStorageService storage;
   /**
    * Starts as a NullDataSourceUpdater until setUpdater replaces it.
    */
   public DataSourceUpdater updater = new NullDataSourceUpdater();
   /**
    * Maps a group name to a HashMap from message key to text. It can be null after loadFromCache
    * or a fetch without data, which getMessage allows for.
    */
   public ConcurrentHashMap messagesByKey;
   public String currentKey;

   public ErrorMessagesService(DataStorageService storage, ErrorMessagesService.ErrorMessagesDataSource dataSource) {
      super("ErrorMessagesService", 0);
      this.dataSource = dataSource;
      this.storage = storage;
      this.messagesByKey = new ConcurrentHashMap();
   }

   @Override
   public final void loadFromCache() {
      this.initialized = true;
      // A missing or unreadable cache file makes readObject return null, leaving messagesByKey
      // null until a later fetch.
      this.messagesByKey = (ConcurrentHashMap)this.storage.readObject("errormessages.data");
   }

   @Override
   public final synchronized void clearData() {
      this.currentKey = null;
      // Only the cache file and the version are cleared; messages already in memory stay until
      // they are replaced.
      this.storage.deleteFile("errormessages.data");
   }

   public final String getMessage(String group, String key) {
      if(this.messagesByKey != null && group != null && this.messagesByKey.get(group) != null) {
         HashMap messages = (HashMap)this.messagesByKey.get(group);
         if(messages.get(key) != null) {
            return (String)messages.get(key);
         }
      }

      // getMessage("errors", "x") with no "errors" group, or with no "x" entry in it, returns "".
      return "";
   }

   @Override
   public final Set getSubscribedKeys() {
      return Collections.singleton("userMessages");
   }

   @Override
   public final void setUpdater(VersionInfoService versionInfoService) {
      this.updater = versionInfoService;
   }

   @Override
   public final void onDataChanged(String id, String key) {
      this.currentKey = key;
   }

   @Override
   public final void setBaseUrl(String baseUrl) {
      this.dataSource.setBaseUrl(baseUrl);
   }

   @Override
   public final void init() {
      this.dataSource.init();
   }

   @Override
   public final void onModulesUpdated(Map modules) {
      // The name must match the one returned by getSubscribedKeys.
      Module module = (Module)modules.get("userMessages");
      if(module != null) {
         String key = module.version;
         this.currentKey = key;
         Result result = this.dataSource.fetchMessages(key);
         // The data is taken without checking success. A null map skips both the updater call and
         // the cache write.
         this.messagesByKey = (ConcurrentHashMap)result.data;
         if(this.messagesByKey != null) {
            this.updater.updateModule(module.name, module);
            ConcurrentHashMap messages = this.messagesByKey;
            this.storage.writeObject(messages, "errormessages.data");
         }
      }

   }

   public final void refreshMessages() {
      String key = this.currentKey;
      Result result = this.dataSource.fetchMessages(key);
      // Unlike onModulesUpdated, a failed fetch leaves the current messages in place.
      if(result.isSuccess()) {
         ConcurrentHashMap messages = (ConcurrentHashMap)result.data;
         this.messagesByKey = messages;
         if(messages != null) {
            this.storage.writeObject(messages, "errormessages.data");
         }
      }

   }

   public interface ErrorMessagesDataSource extends RetrofitService {
      void init();

      Result fetchMessages(String controlVersion);
   }

   public enum ErrorMessagesError {
      GENERIC_ERROR,
      UNAUTHORIZED,
      BAD_REQUEST,
      FORBIDDEN,
      NOT_FOUND,
      BAD_METHOD,
      INTERNAL_SERVER_ERROR,
      UNAVAILABLE;
   }
}
