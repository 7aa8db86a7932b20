package tv.mirada.iris.android.androidinterface.model;

import java.util.List;

/**
 * Progress through a series: the episode to resume, the next episode to watch, and the episodes
 * that carry a bookmark. lastWatched is resumeBookmark and nextEpisode is nextBookmark.
 */
public class SeriesBookmark {
    public ExternalBookmark resumeBookmark;
    public ExternalBookmark nextBookmark;
    public List<Content> episodeBookmarks;

    public SeriesBookmark() {
    }

    public ExternalBookmark getLastWatched() {
        return resumeBookmark;
    }

    public ExternalBookmark getNextEpisode() {
        return nextBookmark;
    }
}
