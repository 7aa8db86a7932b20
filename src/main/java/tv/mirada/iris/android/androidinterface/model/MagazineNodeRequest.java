/*
 * Subclass of Request that adds no members of its own.
 */
package tv.mirada.iris.android.androidinterface.model;

public class MagazineNodeRequest extends Request {
}
