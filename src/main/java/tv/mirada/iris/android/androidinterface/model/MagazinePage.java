/*
 * Class without state that only declares the page type and population enums.
 */
package tv.mirada.iris.android.androidinterface.model;

public class MagazinePage {

    public enum Type {
        TEMPLATE,
        STRIP
    }

    public enum Population {
        CONTINUE_WATCHING,
        BECAUSE_YOU_WATCHED,
        NETFLIX
    }

}
