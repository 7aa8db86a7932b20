package tv.mirada.iris.android.androidinterface.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The licence data of a protected stream: where to get the licence, for which DRM system, and the
 * headers the licence request must carry.
 */
public class DrmInfo implements Serializable {

    public final String licenseUrl;
    public String certificateUrl;
    public Playable.DRM drm;
    /**
     * The DRM system id, e.g. "com.widevine.alpha" or "com.microsoft.playready".
     */
    public String systemId;
    public String provider;
    public String customData;
    /**
     * Licence request headers, filled through addHeader. Never null.
     */
    public final HashMap<String, String> headers = new HashMap<>();

    public DrmInfo(String licenseUrl) {
        this.licenseUrl = licenseUrl;
    }

    /**
     * Adds or replaces one licence request header.
     */
    public final void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * Value equality over every field, so licence lists compare element by element.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DrmInfo that = (DrmInfo) o;
        return Objects.equals(licenseUrl, that.licenseUrl) &&
                Objects.equals(certificateUrl, that.certificateUrl) &&
                drm == that.drm &&
                Objects.equals(systemId, that.systemId) &&
                Objects.equals(provider, that.provider) &&
                Objects.equals(customData, that.customData) &&
                Objects.equals(headers, that.headers);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(licenseUrl, certificateUrl, drm, systemId, provider, customData, headers);
    }

    @Override
    public final String toString() {
        return "DrmInfo{" +
                "licenseUrl='" + licenseUrl + '\'' +
                ", drm=" + drm +
                ", systemId='" + systemId + '\'' +
                ", provider='" + provider + '\'' +
                '}';
    }
}
