package tv.mirada.iris.android.androidinterface.model;

/**
 * Where a delivery or a series comes from.
 */
public enum ElementsContext {
    LTV,
    VOD,
    RECORDING
}
