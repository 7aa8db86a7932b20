/*
 * Receives a Result<E, D>, and is annotated to be called on the UI thread.
 */
package tv.mirada.iris.android;

import androidx.annotation.UiThread;

import tv.mirada.iris.android.androidinterface.comms.Result;

@UiThread
public interface MiradaCallback<E, D> {
    void onResult(Result<E, D> result);
}
