/*
 * Holds an immutable pair of integer coordinates, x and y.
 */
package tv.mirada.iris.android.androidinterface.model;

public class ElementsPosition {
    public final int x;
    public final int y;

    public ElementsPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
