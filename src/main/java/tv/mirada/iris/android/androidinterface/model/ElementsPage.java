/*
 * Holds one Elements page as read from served data: its identity, the ordered components it shows,
 * and the timing values for when it expires and is refreshed. Every field is final and set once by
 * a constructor; the shorter constructor passes its values to the full one.
 */
package tv.mirada.iris.android.androidinterface.model;

import java.util.Date;
import java.util.List;

public class ElementsPage {
    public final String id;
    public final String name;
    public final String title;
    /**
     * The list is stored as passed, not copied, so later changes the caller makes to it show
     * through this page.
     */
    public final List<ElementsComponent> components;
    public final Date expires;
    public final String version;
    public final String analyticsRef;
    /**
     * Boxed so it can be null, as the short constructor leaves it.
     */
    public final Boolean conditionalFiltering;
    public final Date refreshStart;
    public final Integer refreshPeriod;

    public ElementsPage(String id, String name, String title, List<ElementsComponent> components,
            Date expires, String version, String analyticsRef, Boolean conditionalFiltering,
            Date refreshStart, Integer refreshPeriod) {
        this.id = id;
        this.name = name;
        this.title = title;
        this.components = components;
        this.expires = expires;
        this.version = version;
        this.analyticsRef = analyticsRef;
        this.conditionalFiltering = conditionalFiltering;
        this.refreshStart = refreshStart;
        this.refreshPeriod = refreshPeriod;
    }

    /**
     * Leaves version, analyticsRef, conditionalFiltering and the refresh fields null.
     */
    public ElementsPage(String id, String name, String title, List<ElementsComponent> components,
            Date expires) {
        this(id, name, title, components, expires, null, null, null, null, null);
    }

    /**
     * The time this page stops being valid, the same value as expires.
     */
    public final Date getExpiry() {
        return expires;
    }
}
