package tv.mirada.iris.android.androidinterface.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A protected playable that is resolved to a StreamingPlayable on demand, using one of the
 * packaging/DRM combinations it offers.
 */
public class MultiRightsPlayable extends Playable {

    /**
     * Never null; a null list passed to the constructor becomes an empty one.
     */
    public final List<MultirightsStreamCombination> streamCombinations;

    public MultiRightsPlayable(String url, String type, String provider,
            ArrayList<MultirightsStreamCombination> streamCombinations) {
        super(url, type, provider);
        this.streamCombinations = streamCombinations != null
                ? streamCombinations
                : new ArrayList<MultirightsStreamCombination>();
    }
}
