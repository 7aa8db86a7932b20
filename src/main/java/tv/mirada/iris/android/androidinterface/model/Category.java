/*
 * Node of a category tree. Path, title, visibility, tags and entries are fixed at construction,
 * while children and parent start null and are filled in later by CategoryList when it links
 * categories by path. Equality and hash code use visible, tags, path, title and the children
 * array, but not entries or parent.
 */
package tv.mirada.iris.android.androidinterface.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Category implements Serializable {
    public final String path;
    public final String title;
    public final boolean visible;
    public final List<String> tags;
    public final List<String> entries;
    public Category[] children;
    public Category parent;

    public Category(String path, String title, boolean visible, List<String> entries, List<String> tags) {
        this.path = path;
        this.title = title;
        this.visible = visible;
        this.entries = entries;
        this.tags = tags;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Category other = (Category) obj;
        if (visible != other.visible) {
            return false;
        }
        if (tags == null) {
            if (other.tags != null) {
                return false;
            }
        } else if (!tags.equals(other.tags)) {
            return false;
        }
        if (path == null) {
            if (other.path != null) {
                return false;
            }
        } else if (!path.equals(other.path)) {
            return false;
        }
        if (title == null) {
            if (other.title != null) {
                return false;
            }
        } else if (!title.equals(other.title)) {
            return false;
        }
        // Arrays.equals compares the children one by one, which calls each child's equals in turn.
        // parent is left out; comparing it as well would loop back up through the parent's
        // children.
        if (!Arrays.equals(children, other.children)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return this.title;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // 1231 and 1237 are the same values Boolean.hashCode gives for true and false.
        result = prime * result + (visible ? 1231 : 1237);
        result = prime * result + (tags == null ? 0 : tags.hashCode());
        result = prime * result + (path == null ? 0 : path.hashCode());
        result = prime * result + (title == null ? 0 : title.hashCode());
        // Children are part of the hash, so linking a child later changes the parent's hash code
        // and equality.
        result = prime * result + Arrays.hashCode(children);
        return result;
    }
}
