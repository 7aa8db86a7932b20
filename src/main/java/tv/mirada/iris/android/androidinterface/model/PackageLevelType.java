package tv.mirada.iris.android.androidinterface.model;

/**
 * Level of an operator or core package: a base tier, or an add-on bought on top of it. Names are
 * matched upper-cased against the backend's level strings.
 */
public enum PackageLevelType {
    TIER,
    ADDON
}
