/*
 * Work that produces a Result<E, D>, annotated to run on a worker thread; its result type is what
 * MiradaCallback.onResult takes.
 */
package tv.mirada.iris.android;

import androidx.annotation.WorkerThread;

import tv.mirada.iris.android.androidinterface.comms.Result;

@WorkerThread
public interface MiradaRequest<E,D> {
    Result<E,D> execute();
}
