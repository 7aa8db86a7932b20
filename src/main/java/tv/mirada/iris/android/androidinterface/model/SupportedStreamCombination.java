package tv.mirada.iris.android.androidinterface.model;

/**
 * The packaging and DRM scheme chosen to play a multi-rights playable on this device.
 */
public class SupportedStreamCombination {

    public final Playable.Packaging format;
    public final Playable.DRM drm;

    public SupportedStreamCombination(Playable.Packaging format, Playable.DRM drm) {
        this.format = format;
        this.drm = drm;
    }
}
