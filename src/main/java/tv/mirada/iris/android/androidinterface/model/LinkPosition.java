package tv.mirada.iris.android.androidinterface.model;

/**
 * Side of a strip on which its link cell is placed.
 */
public enum LinkPosition {
    LEFT,
    RIGHT
}
