/*
 * Empty class declaring no fields, constructors or methods.
 */
package tv.mirada.iris.android.androidinterface.model;

public class MagazinePageParams {
}
