/*
 * Resolves string resources through the view's resource provider, returning an empty string when
 * the view, its resources or the id are missing.
 */
package tv.mirada.iris.android.androidcomponents.player;

import android.content.res.Resources;

public class BasicPlayerUIViewStrings {
    public BasicPlayerUIContract.View view;

    public BasicPlayerUIViewStrings() {
    }

    public final String getString(int stringId) {
        try {
            return view.getResourcesProvider().getString(stringId);
        } catch (NullPointerException | Resources.NotFoundException e) {
            // Best effort, return an empty string
            return "";
        }
    }

    /**
     * Formats whatever getString(int) returns, so a failed lookup still goes through
     * String.format.
     */
    public final String getString(int stringId, Object... formatArgs) {
        return String.format(getString(stringId), formatArgs);
    }
}
