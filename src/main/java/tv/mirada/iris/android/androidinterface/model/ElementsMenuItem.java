package tv.mirada.iris.android.androidinterface.model;

import java.util.List;

/**
 * One menu entry pointing at a section by its ordinal. Leaves have an empty subSections list.
 */
public class ElementsMenuItem {
    public final int ordinal;
    public final int sectionOrdinal;
    public final List<ElementsMenuItem> subSections;

    public ElementsMenuItem(int ordinal, int sectionOrdinal, List<ElementsMenuItem> subSections) {
        this.ordinal = ordinal;
        this.sectionOrdinal = sectionOrdinal;
        this.subSections = subSections;
    }
}
