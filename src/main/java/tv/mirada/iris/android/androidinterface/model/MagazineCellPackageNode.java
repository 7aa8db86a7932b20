/*
 * Concrete MagazineCellNode subclass that declares nothing beyond what it inherits.
 */
package tv.mirada.iris.android.androidinterface.model;

public class MagazineCellPackageNode extends MagazineCellNode {
}
