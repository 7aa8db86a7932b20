package tv.mirada.iris.android.androidinterface.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One packaging of a multi-rights stream with the DRM schemes it can be played with.
 */
public class MultirightsStreamCombination implements Serializable {

    public final Playable.Packaging packaging;
    public final ArrayList<Playable.DRM> drms;

    public MultirightsStreamCombination(Playable.Packaging packaging, ArrayList<Playable.DRM> drms) {
        this.packaging = packaging;
        this.drms = drms;
    }
}
