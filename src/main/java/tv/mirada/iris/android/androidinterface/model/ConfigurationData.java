package tv.mirada.iris.android.androidinterface.model;

import tv.mirada.iris.android.utilities.NavigableJson;

/**
 * Dynamic configuration as served: the configuration document with the version and region it
 * was served for. getValues() returns the same document as config.
 */
public class ConfigurationData {
    public final NavigableJson config;
    public final String version;
    public final String region;

    public ConfigurationData(NavigableJson config, String version, String region) {
        this.config = config;
        this.version = version;
        this.region = region;
    }

    public NavigableJson getValues() {
        return config;
    }

    @Override
    public final String toString() {
        return "ConfigurationData{version='" + version + "', region='" + region + "'}";
    }
}
