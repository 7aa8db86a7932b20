package tv.mirada.iris.android.androidinterface.model;

/**
 * Focus target of a cell: a node of a component, both given by ordinal.
 */
public class ElementsNodeTarget {
    public final int componentOrdinal;
    public final int nodeOrdinal;

    public ElementsNodeTarget(int componentOrdinal, int nodeOrdinal) {
        this.componentOrdinal = componentOrdinal;
        this.nodeOrdinal = nodeOrdinal;
    }
}
