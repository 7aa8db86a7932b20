/*
 * Subtype of Request that adds no fields or methods.
 */
package tv.mirada.iris.android.androidinterface.model;

public class ContainerRequest extends Request {
}
