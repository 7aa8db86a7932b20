/*
 * Wraps a set of genres, with value equality based only on that set. It also offers a shared,
 * serializable comparator for sorting genres.
 */
package tv.mirada.iris.android.androidinterface.model;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Set;

/**
 * Represents a set of genres.
 * 
 */
public class GenreList implements Serializable {
    public final Set<Genre> genres;

    /**
     * A single shared instance; it holds no mutable state, because its type is final.
     */
    public static final GenreComparator byNameComparator = new GenreComparator();

    public GenreList(Set<Genre> set) {
        this.genres = set;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        GenreList other = (GenreList) obj;
        if (genres == null) {
            return other.genres == null;
        } else return genres.equals(other.genres);
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((genres == null) ? 0 : genres.hashCode());
        return result;
    }

    public static class GenreComparator implements Comparator, Serializable {

        @Override
        public final int compare(Object o1, Object o2) {
            Genre x = (Genre) o1;
            Genre y = (Genre) o2;
            // The constructor always sets ORDER_BY_NAME, so instances built here compare names.
            // For example, "Drama" against "Comedy" gives a positive result.
            if (type == Type.ORDER_BY_NAME) {
                // Any null genre or name on either side returns -1, so compare(a, b) and
                // compare(b, a) can both be negative.
                if (x == null || x.name == null || y == null || y.name == null) return -1;
                return x.name.compareTo(y.name);
            } else {
                if (x == null || x.id == null || y == null || y.id == null) return -1;
                return x.id.compareTo(y.id);
            }
        }

        public enum Type {ORDER_BY_NAME, ORDER_BY_ID}

        public final Type type;

        public GenreComparator() {
            type = Type.ORDER_BY_NAME;
        }
    }
}
