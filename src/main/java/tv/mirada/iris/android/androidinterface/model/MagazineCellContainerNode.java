/*
 * Concrete MagazineCellNode subclass that adds no fields or methods.
 */
package tv.mirada.iris.android.androidinterface.model;

public class MagazineCellContainerNode extends MagazineCellNode {
}
