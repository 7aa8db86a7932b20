/*
 * Base node class whose only member is the enum of node types.
 */
package tv.mirada.iris.android.androidinterface.model;

public class MagazineNode {

    public enum Type {
        TEXT,
        CELL,
        AV_WINDOW,
        AD_SLOT
    }

}
