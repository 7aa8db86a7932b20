package tv.mirada.iris.android.androidinterface.model;

import java.io.Serializable;
import java.util.List;

/**
 * Holds the list exactly as passed in, null included.
 */
public class ContentList implements Serializable {

    public final List<Content> list;

    public ContentList(List<Content> list) {
        this.list = list;
    }
}
