package tv.mirada.iris.android.androidinterface.model;

/**
 * Identifies a deep link to resolve through the deep link service. Callers only pass it on.
 */
public class DeepLinkLocator {
}
