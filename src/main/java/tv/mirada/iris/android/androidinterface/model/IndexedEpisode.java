package tv.mirada.iris.android.androidinterface.model;

import java.io.Serializable;

/**
 * One entry of a series player list: either a content or a recording, with its position in the
 * whole list.
 */
public class IndexedEpisode implements Serializable {

    public Content content;
    public Recording recording;
    public int index;

    public IndexedEpisode() {
    }
}
