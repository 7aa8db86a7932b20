/*
 * Serializable type with no fields or methods of its own.
 */
package tv.mirada.iris.android.androidinterface.model;

import java.io.Serializable;

public class ContainerList implements Serializable {
}
