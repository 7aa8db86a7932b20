package tv.mirada.iris.android.androidinterface.model;

import java.util.Date;
import java.util.List;

/**
 * The data behind a component link: cells of a page of nodes, or the sections and items of a
 * menu.
 */
public class ElementsComponentData {
    public final String id;
    public final String page;
    public final String version;
    public final List<ElementsCell> cells;
    public final String title;
    public final ElementsSize size;
    public final List<ElementsSection> sections;
    public final List<ElementsMenuItem> items;
    public final Integer nodesCount;
    public final Integer nodesPerPage;
    public final List<ElementsFilter> filters;
    public final Date expires;
    public final Date refreshStart;
    public final Integer refreshPeriod;

    public ElementsComponentData(String id, String page, String version, List<ElementsCell> cells,
            String title, ElementsSize size, List<ElementsSection> sections,
            List<ElementsMenuItem> items, Integer nodesCount, Integer nodesPerPage,
            List<ElementsFilter> filters, Date expires, Date refreshStart, Integer refreshPeriod) {
        this.id = id;
        this.page = page;
        this.version = version;
        this.cells = cells;
        this.title = title;
        this.size = size;
        this.sections = sections;
        this.items = items;
        this.nodesCount = nodesCount;
        this.nodesPerPage = nodesPerPage;
        this.filters = filters;
        this.expires = expires;
        this.refreshStart = refreshStart;
        this.refreshPeriod = refreshPeriod;
    }

    /**
     * Leaves refreshStart and refreshPeriod null.
     */
    public ElementsComponentData(String id, String page, String version, List<ElementsCell> cells,
            String title, ElementsSize size, List<ElementsSection> sections,
            List<ElementsMenuItem> items, Integer nodesCount, Integer nodesPerPage,
            List<ElementsFilter> filters, Date expires) {
        this(id, page, version, cells, title, size, sections, items, nodesCount, nodesPerPage,
                filters, expires, null, null);
    }

    /**
     * The time this data stops being valid, the same value as expires.
     */
    public final Date getExpiry() {
        return expires;
    }

    /**
     * Total number of nodes behind the link, the same value as nodesCount.
     */
    public final Integer getItemCount() {
        return nodesCount;
    }

    /**
     * The cells, or null when there are none.
     */
    public final List<ElementsCell> getItemsOrNull() {
        return cells == null || cells.isEmpty() ? null : cells;
    }
}
