/*
 * A contract for adapters that save their state as a Parcelable and restore it.
 */
package tv.mirada.iris.android.androidcomponents.common;

import android.os.Parcelable;

public interface SaveableAdapter {
    void restoreState();
    Parcelable saveState();
}
