/*
 * Serializable class with no fields, so its instances carry no state.
 */
package tv.mirada.iris.android.androidinterface.model;

import java.io.Serializable;

public class MagazineNodeList implements Serializable {
}
