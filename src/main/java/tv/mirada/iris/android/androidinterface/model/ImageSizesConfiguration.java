package tv.mirada.iris.android.androidinterface.model;

/**
 * Pixel dimensions of each image size, per image type. A null type asks for the size's
 * dimensions when the type is unknown.
 */
public interface ImageSizesConfiguration {
    int getWidth(Images.Type type, Images.Size size);

    int getHeight(Images.Type type, Images.Size size);
}
