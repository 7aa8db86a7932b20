package tv.mirada.iris.android.androidinterface.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.Objects;

/**
 * A versioned data module reported by version info or unified polling. id and name both hold the
 * module name. rawData is the module's sync summary as JSON text, or null; md5 and key are read
 * from it. Two modules are equal when name, version and rawData are equal.
 */
public class Module implements Serializable {
    public final String id;
    public final String name;
    public final String version;
    public final String rawData;

    public Module(String name, String version) {
        this(name, version, null);
    }

    public Module(String name, String version, String rawData) {
        this.id = name;
        this.name = name;
        this.version = version;
        this.rawData = rawData;
    }

    /**
     * The "md5" value of the summary, or null when there is none.
     */
    public String getMd5() {
        return summaryValue("md5");
    }

    /**
     * The "key" value of the summary, or null when there is none.
     */
    public String getKey() {
        return summaryValue("key");
    }

    /**
     * A summary that is missing or not a JSON object has no values.
     */
    private String summaryValue(String name) {
        if (rawData == null) return null;
        try {
            JSONObject summary = new JSONObject(rawData);
            return summary.isNull(name) ? null : summary.getString(name);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Module that = (Module) o;
        return Objects.equals(name, that.name) && Objects.equals(version, that.version)
                && Objects.equals(rawData, that.rawData);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(name, version, rawData);
    }

    @Override
    public final String toString() {
        return "Module{name='" + name + "', version='" + version + "', rawData='" + rawData + "'}";
    }
}
