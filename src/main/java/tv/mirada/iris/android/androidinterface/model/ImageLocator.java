package tv.mirada.iris.android.androidinterface.model;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Where an image comes from: a URL (URLImageLocator) or an app resource (AppImageLocator).
 */
public abstract class ImageLocator {

    /**
     * Writes this locator to the cache stream.
     */
    public abstract void write(DataOutputStream stream) throws IOException;
}
