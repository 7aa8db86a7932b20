/*
 * Wraps an episode list with a size taken at construction and a current index that starts at -1;
 * equality and hashing depend only on the episode list.
 */
package tv.mirada.iris.android.androidinterface.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds a list of episodes together with its size and a current index.
 */
public class IndexedEpisodesList implements Serializable {

    public List<IndexedEpisode> episodes;
    /**
     * -1 means no current episode is set; nothing in this class changes it.
     */
    public int currentIndex = -1;
    public int size = -1;

    public IndexedEpisodesList(final List<IndexedEpisode> episodes) {
        this.episodes = episodes;
        // Size is read once here, so later changes to the list are not reflected; a null list
        // gives -1.
        this.size = this.episodes != null ? this.episodes.size() : -1;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final IndexedEpisodesList other = (IndexedEpisodesList)obj;
        if (episodes == null) {
            if (other.episodes != null)
                return false;
        } else if (!episodes.equals(other.episodes))
            return false;
        return true;
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((episodes == null) ? 0 : episodes.hashCode());
        return result;
    }
}
