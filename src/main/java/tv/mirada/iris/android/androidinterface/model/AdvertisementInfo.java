/*
 * Immutable holder for three advertising values: an asset key, a ppid and an API key. Equality,
 * hash code and the string form are all built from exactly those three fields.
 */
package tv.mirada.iris.android.androidinterface.model;

import java.util.Objects;

public class AdvertisementInfo {

    public final String assetKey;
    public final String ppid;
    public final String apiKey;

    public AdvertisementInfo(String assetKey, String ppid, String apiKey) {
        this.assetKey = assetKey;
        this.ppid = ppid;
        this.apiKey = apiKey;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Because of the getClass check, an instance of a subclass is never equal to a plain
        // AdvertisementInfo.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AdvertisementInfo that = (AdvertisementInfo) o;
        // Objects.equals treats two null fields as equal.
        return Objects.equals(assetKey, that.assetKey) &&
                Objects.equals(ppid, that.ppid) &&
                Objects.equals(apiKey, that.apiKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(assetKey, ppid, apiKey);
    }

    @Override
    public String toString() {
        return "AdvertisementInfo{" +
                "assetKey='" + assetKey + '\'' +
                ", ppid='" + ppid + '\'' +
                ", apiKey='" + apiKey + '\'' +
                '}';
    }
}
