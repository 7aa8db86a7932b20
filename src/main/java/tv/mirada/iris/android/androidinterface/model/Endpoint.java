package tv.mirada.iris.android.androidinterface.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * Server endpoint a user is forwarded to: its base URL and optional extra parameters. Two
 * endpoints are equal when both values are equal.
 */
public class Endpoint implements Serializable {
    public final String baseUrl;
    public final String extraParams;

    public Endpoint(String baseUrl, String extraParams) {
        this.baseUrl = baseUrl;
        this.extraParams = extraParams;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Endpoint that = (Endpoint) o;
        return Objects.equals(baseUrl, that.baseUrl) && Objects.equals(extraParams, that.extraParams);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(baseUrl, extraParams);
    }

    @Override
    public final String toString() {
        return "Endpoint{baseUrl='" + baseUrl + "', extraParams='" + extraParams + "'}";
    }
}
