/*
 * DataSourceUpdater whose methods all do nothing and whose isUpdating always reports false;
 * services start with it as their updater, so update requests made before a real updater is set
 * are dropped.
 */
package tv.mirada.iris.android.androidinterface.service;

import java.util.Set;
import java.util.TreeSet;

import tv.mirada.iris.android.androidinterface.model.Module;

public class NullDataSourceUpdater<T> implements DataSourceUpdater<T> {
    @Override
    public final void refresh() {
    }

    @Override
    public final void updateKey(String key) {
    }

    @Override
    public final void updateModule(String key, Module module) {
    }

    @Override
    public final boolean isUpdating() {
        return false;
    }

    @Override
    public final void updateSortedSet(TreeSet<String> newSet, T source) {

    }

    @Override
    public final void updateSet(Set<String> newSet, T source) {

    }
}
