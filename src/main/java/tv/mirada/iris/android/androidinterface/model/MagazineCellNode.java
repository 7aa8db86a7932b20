/*
 * Abstract MagazineNode subtype whose only members are the cell layout option and reference type
 * enums.
 */
package tv.mirada.iris.android.androidinterface.model;

public abstract class MagazineCellNode extends MagazineNode{

    public enum LayoutOption {
        FIT,
        FIT_X,
        FIT_Y,
        CROP
    }

    public enum ReferenceType {
        CONTENT,
        CONTAINER,
        PACKAGE
    }

}
