package tv.mirada.iris.device;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder contract of a listener to the video outputs that DisplayInterface registers. A listener
 * of this process is a Stub; one of another process reaches the display service wrapped in a Proxy
 * over its binder.
 */
public interface VideoOutputsListener extends IInterface {

    /**
     * Local side: the listener object itself is its binder.
     */
    abstract class Stub extends Binder implements VideoOutputsListener {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        /**
         * Remote side: forwards to the listener's binder in its own process.
         */
        public static class Proxy implements VideoOutputsListener {
            private final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
