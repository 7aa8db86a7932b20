package tv.mirada.iris.android.androidinterface.model;

/**
 * Identifies a deep link to resolve through the deep link service: the partner (provider) and the
 * content to open in its app. The deep link service sends it as it is.
 */
public class DeepLinkLocator {
    public final String provider;
    public final String contentId;

    public DeepLinkLocator(String provider, String contentId) {
        this.provider = provider;
        this.contentId = contentId;
    }

    @Override
    public String toString() {
        return "DeepLinkLocator{provider=" + provider + ", contentId=" + contentId + "}";
    }
}
