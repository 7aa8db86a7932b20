/*
 * Single callback through which services deliver ServiceNotification events.
 */
package tv.mirada.iris.android.androidinterface.service;

public interface ServiceListener {
    void onNotification(ServiceNotification notification);
}
