package tv.mirada.iris.android.androidinterface.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A fixed configuration built once from a map of values. The map is copied, so later changes to
 * the given map do not show here.
 *
 * @param <K> the kind of key the values are stored under
 */
public class IrisDefaultConfiguration<K extends IrisConfiguration.ConfigurationKey> implements IrisConfiguration {
    private final Map<K, Object> configurationMap;

    public IrisDefaultConfiguration(Map<K, ?> configurationMap) {
        this.configurationMap = Collections.unmodifiableMap(new HashMap<K, Object>(configurationMap));
    }

    @Override
    public Map<K, Object> getConfigurationMap() {
        return configurationMap;
    }

    /**
     * The value stored under key, or null when there is none.
     */
    public Object get(IrisConfiguration.ConfigurationKey key) {
        return configurationMap.get(key);
    }
}
