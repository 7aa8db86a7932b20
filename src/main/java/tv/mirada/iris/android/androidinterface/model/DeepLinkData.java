package tv.mirada.iris.android.androidinterface.model;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

/**
 * What is needed to open content in another app: the extras handed to it, the provider key, the
 * content id, a URL, the app's package name and the intent action. Any of them may be null.
 * pageTitle is not part of the constructor; it is filled in afterwards where a page title is
 * known.
 */
public class DeepLinkData implements Serializable {
    public final Map<?, ?> extras;
    public final String provider;
    public final String contentId;
    public final String url;
    public final String packageName;
    public final String action;
    public String pageTitle;

    public DeepLinkData(Map<?, ?> extras, String provider, String contentId, String url,
                        String packageName, String action) {
        this.extras = extras;
        this.provider = provider;
        this.contentId = contentId;
        this.url = url;
        this.packageName = packageName;
        this.action = action;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DeepLinkData that = (DeepLinkData) o;
        return Objects.equals(extras, that.extras)
                && Objects.equals(provider, that.provider)
                && Objects.equals(contentId, that.contentId)
                && Objects.equals(url, that.url)
                && Objects.equals(packageName, that.packageName)
                && Objects.equals(action, that.action)
                && Objects.equals(pageTitle, that.pageTitle);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(extras, provider, contentId, url, packageName, action, pageTitle);
    }

    @Override
    public final String toString() {
        return "DeepLinkData{extras=" + extras + ", provider='" + provider + "', contentId='" + contentId
                + "', url='" + url + "', packageName='" + packageName + "', action='" + action
                + "', pageTitle='" + pageTitle + "'}";
    }
}
