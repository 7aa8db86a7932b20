/*
 * Concrete MagazineCellNode subclass with no members of its own.
 */
package tv.mirada.iris.android.androidinterface.model;

public class MagazineCellContentNode extends MagazineCellNode {
}
