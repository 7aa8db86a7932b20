/*
 * A node in a genre tree: each genre has an id, a display name, images, an optional parent and a
 * set of child genres. findById searches the subtree depth first. compareTo orders genres by id.
 * equals and hashCode use id, images, name and children but never parent, so comparing two genres
 * walks down the tree only.
 */
package tv.mirada.iris.android.androidinterface.model;

import java.io.Serializable;
import java.util.Set;

/**
 * Represents a genre. It contains an ID, a name, images and a set of sub-genres.
 * 
 */
public class Genre implements Serializable, Comparable 
{
    public final String id;
    public final String name;
    public Genre parent;
    public Set<Genre> children;
    public Images images;

    /**
     * images always starts as a fresh Images object, while parent and children stay null until the
     * caller links the tree.
     */
    public Genre(String id, String name) {
        this.id = id;
        this.name = name;
        this.images = new Images();
    }

    @Override
    public final String toString() {
        return name;
    }

    /**
     * The search checks this node first and then each child's subtree in the set's iteration
     * order, returning the first match. A null value never matches, because id.equals(null) is
     * false.
     */
    public final Genre findById(String value) {
        // try this
        if (id != null && id.equals(value)) {
            return this;
        }

        // try kid genres
        if (children != null) {
            for (Genre kid : children) {
                Genre result = kid.findById(value);
                if (result != null) return result;
            }
        }

        return null;
    }

    @Override
    public final int compareTo(Object another) {
        Genre other = (Genre) another;
        // Both ids must be non-null, because String.compareTo throws NullPointerException on null.
        // Casting a non-Genre argument throws ClassCastException.
        return id.compareTo(other.id);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        Genre other = (Genre) obj;
        if (id == null) {
            if (other.id != null) return false;
        } else if (!id.equals(other.id)) return false;
        if (images == null) {
            if (other.images != null) return false;
        } else if (!images.equals(other.images)) return false;
        if (name == null) {
            if (other.name != null) return false;
        } else if (!name.equals(other.name)) return false;
        if (children == null) {
            // Children are compared with Set.equals, which recurses into each child's equals.
            return other.children == null;
        } else return children.equals(other.children);
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((images == null) ? 0 : images.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((children == null) ? 0 : children.hashCode());
        return result;
    }
}
