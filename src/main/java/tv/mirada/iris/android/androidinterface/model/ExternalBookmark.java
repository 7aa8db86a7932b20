package tv.mirada.iris.android.androidinterface.model;

/**
 * A bookmark on an episode of a series, with the programme it points to. delivery is the same
 * programme.
 */
public class ExternalBookmark extends Bookmark {
    public VODProgramme vodProgramme;

    public ExternalBookmark() {
    }

    public VODProgramme getDelivery() {
        return vodProgramme;
    }
}
