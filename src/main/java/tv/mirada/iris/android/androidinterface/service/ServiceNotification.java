/*
 * Immutable pairing of the posting service with an integer event code; UnifiedPollingService posts
 * 0, 1 and 2, and VersionInfoService posts 100.
 */
package tv.mirada.iris.android.androidinterface.service;

import unnamed.ReflectionHelper;

public class ServiceNotification {
    public final Service service;
    public final int type;

    public ServiceNotification(Service service, int type) {
        this.service = service;
        this.type = type;
    }

    @Override
    public final String toString() {
        return ReflectionHelper.appendField(new StringBuilder("ServiceNotification{service=").append(service).append(", type="), type, '}');
    }
}
