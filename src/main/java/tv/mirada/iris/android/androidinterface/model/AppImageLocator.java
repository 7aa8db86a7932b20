/*
 * Identifies an image that the app provides by its name and type. It writes both values to a data
 * stream, and it compares and hashes by those same two fields.
 */
package tv.mirada.iris.android.androidinterface.model;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Objects;

import tv.mirada.iris.android.androidinterface.util.SerializerUtils;

/**
 * An image that the app provides itself, found by name and type rather than by URL.
 */
public class AppImageLocator extends ImageLocator implements Serializable {

    public final String imageName;
    public final String imageType;

    public AppImageLocator(String imageName, String imageType) {
        this.imageName = imageName;
        this.imageType = imageType;
    }

    @Override
    public final void write(DataOutputStream stream) throws IOException {
        // The name is written before the type, so whatever reads this stream must read the strings
        // in the same order.
        SerializerUtils.writeString(stream, imageName);
        SerializerUtils.writeString(stream, imageType);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // An exact class match is required, so a subclass instance never equals a plain locator.
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        AppImageLocator locator = (AppImageLocator) other;
        return Objects.equals(imageName, locator.imageName) && Objects.equals(imageType, locator.imageType);
    }

    @Override
    public final int hashCode() {
        // Hashes the same two fields that equals compares, nulls included.
        return Objects.hash(imageName, imageType);
    }

    @Override
    public final String toString() {
        return "AppImageLocator{imageName='" + imageName + "', imageType='" + imageType + "'}";
    }
}
