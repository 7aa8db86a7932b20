/*
 * Stand-in for the value table of the native-code loader that the app ships outside its sources
 * (see ClassInitializer; IrisDownloadService reads its notification channel from it). The table is
 * absent here, so no value is looked up: a number lookup answers -1 (no value) and a text lookup
 * answers the key that it was given.
 */
package runtime;

public final class ResourceLookup {

    private ResourceLookup() {
    }

    public static int get(int key) {
        return -1;
    }

    public static String get(String key) {
        return key;
    }
}
