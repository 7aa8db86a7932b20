/*
 * Contract for pushing updates into a data source: by key, by plain or sorted item set, or by
 * named module, plus refresh and a busy check.
 */
package tv.mirada.iris.android.androidinterface.service;

import java.util.Set;
import java.util.TreeSet;

import tv.mirada.iris.android.androidinterface.model.Module;

public interface DataSourceUpdater<T> {
   void updateKey(String key);

   void updateSet(Set<String> items, T source);

   void updateSortedSet(TreeSet<String> items, T source);

   void updateModule(String name, Module module);

   void refresh();

   boolean isUpdating();
}
