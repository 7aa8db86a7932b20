package tv.mirada.iris.android.androidinterface.model;

/**
 * A second source whose nodes are merged into a strip or matrix. maxPosition, when set, keeps
 * only the cells placed before it.
 */
public class ElementsOtherSource {
    public final String id;
    public final String componentId;
    public final Integer count;
    public final Integer maxPosition;
    public final AppDetails appDetails;

    public ElementsOtherSource(String id, String componentId, Integer count, Integer maxPosition,
            AppDetails appDetails) {
        this.id = id;
        this.componentId = componentId;
        this.count = count;
        this.maxPosition = maxPosition;
        this.appDetails = appDetails;
    }
}
