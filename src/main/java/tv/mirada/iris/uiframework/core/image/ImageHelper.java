/*
 * Chooses an image URL locator for an Images set. By default it returns the template locator. When
 * the capability decision asks for medium images, snapshots and posters get the size-M locator
 * instead. The context is only used as a null guard.
 */
package tv.mirada.iris.uiframework.core.image;

import android.content.Context;

import androidx.annotation.Nullable;

import tv.mirada.iris.android.androidinterface.model.Images;
import tv.mirada.iris.android.androidinterface.model.URLImageLocator;
import tv.mirada.iris.uiframework.core.CapabilityDecisions;

public class ImageHelper {

    public static URLImageLocator getImageLocator(@Nullable Images images, Images.Type type, @Nullable Context context) {
        if (images == null || context == null)
            return null;

        URLImageLocator imageLocator = images.getTemplateLocator(type);

        if(CapabilityDecisions.getInstance().useMediumImages() && (type == Images.Type.SNAPSHOT || type == Images.Type.POSTER)) {
            imageLocator = images.getLocator(type, Images.Size.M);
        }
        return imageLocator;
    }
}
