package tv.mirada.iris.android.androidinterface.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * Android package name of an app, kept as its own type so it can key maps. Equal when the values
 * are equal.
 */
public class AppPackageName implements Serializable {
    public final String value;

    public AppPackageName(String value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equals(value, ((AppPackageName) o).value);
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public final String toString() {
        return value;
    }
}
