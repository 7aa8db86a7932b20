/*
 * Holds an immutable width and height as ints, with no range checks.
 */
package tv.mirada.iris.android.androidinterface.model;

public class ElementsSize {
    public final int width;
    public final int height;

    public ElementsSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
