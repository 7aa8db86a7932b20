/*
 * Builds a two-level category tree from a flat list. For each category whose path contains a
 * slash, the constructor finds the category whose path equals the text before the first slash and
 * links the two; categories without a slash form the top level. allCategories keeps the original
 * flat list, and categories is replaced by the top-level list. The linking writes parent and
 * children on the given Category objects themselves.
 */
package tv.mirada.iris.android.androidinterface.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CategoryList implements Serializable {
    public List<Category> categories;
    public final List<Category> allCategories;

    public CategoryList(List<Category> categories) {
        this.categories = categories;
        this.allCategories = categories;
        if (categories != null) {
            // Categories with a parent path are linked to their parent; only those without one stay top level
            List<Category> topLevelCategories = new ArrayList<>();
            for (Category currentCategory : categories) {
                // Example: "movies/action" has its slash at index 6, so its parent path is
                // "movies". "movies" gives -1 and stays top level, and so does a path with a
                // leading slash, which gives 0. A null path throws NullPointerException.
                int pathDelimiter = currentCategory.path.indexOf('/');
                if (pathDelimiter > 0) {
                    String parentPath = currentCategory.path.substring(0, pathDelimiter);
                    // Only the first slash counts, so "a/b/c" goes under "a", not under "a/b". If
                    // no category has the parent path, the child is linked nowhere and appears
                    // only in allCategories.
                    for (Category parent : categories) {
                        if (parent.path.equals(parentPath)) {
                            currentCategory.parent = parent;
                            if (parent.children == null) {
                                parent.children = new Category[]{currentCategory};
                            } else {
                                // The array is rebuilt one element larger for each new child, so
                                // children stay in the order of the input list.
                                List<Category> tempList = new ArrayList<>(Arrays.asList(parent.children));
                                tempList.add(currentCategory);
                                parent.children = new Category[tempList.size()];
                                tempList.toArray(parent.children);
                            }
                            break;
                        }
                    }
                } else {
                    topLevelCategories.add(currentCategory);
                }
            }

            this.categories = topLevelCategories;
        }
    }

    @Override
    public String toString() {
        String result = "[\n";
        // A null list prints as an empty pair of brackets.
        for (Category current : categories != null ? categories : new ArrayList<Category>()) {
            result += current + "\n";
        }

        result += "]\n";
        return result;
    }
}
