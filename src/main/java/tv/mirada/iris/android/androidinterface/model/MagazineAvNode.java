/*
 * Subclass of MagazineNode with no members of its own.
 */
package tv.mirada.iris.android.androidinterface.model;

public class MagazineAvNode extends MagazineNode{
}
