/*
 * Counts images at four fixed sizes, S, M, L and XL, in a map that the constructor fills. The
 * getters read and unbox those entries, and equality and hashing depend only on the map.
 */
package tv.mirada.iris.android.androidinterface.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Represents the number of images of certain sizes.
 * 
 */
public class ImageCountBySize implements Serializable {

    /**
     * The map is public and mutable. Because the getters unbox their values, each getter needs its
     * key still present with a non-null value, or it throws NullPointerException.
     */
    public final HashMap<Images.Size, Integer> sizeCounts = new HashMap<>();

    /**
     * Every key is always written, so a newly built instance answers all four getters, with zero
     * where the caller passed zero.
     */
    public ImageCountBySize(final int s, final int m, final int l, final int xl) {
        sizeCounts.put(Images.Size.S, s);
        sizeCounts.put(Images.Size.M, m);
        sizeCounts.put(Images.Size.L, l);
        sizeCounts.put(Images.Size.XL, xl);
    }

    public final int getSmall() {
        return sizeCounts.get(Images.Size.S);
    }

    public final int getMedium() {
        return sizeCounts.get(Images.Size.M);
    }

    public final int getLarge() {
        return sizeCounts.get(Images.Size.L);
    }

    public final int getExtraLarge() {
        return sizeCounts.get(Images.Size.XL);
    }

    @Override
    public final String toString() {
        return "ImageCountBySize [s=" + getSmall() + ", m=" + getMedium()
                + ", l=" + getLarge() + ", xl=" + getExtraLarge() + "]";
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        ImageCountBySize other = (ImageCountBySize) obj;
        // The map is final and initialised at declaration, so in practice this compares the two
        // maps entry by entry.
        if (sizeCounts == null) {
            return other.sizeCounts == null;
        } else return sizeCounts.equals(other.sizeCounts);
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((sizeCounts == null) ? 0 : sizeCounts.hashCode());
        return result;
    }
}
