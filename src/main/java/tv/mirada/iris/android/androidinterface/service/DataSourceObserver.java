/*
 * Observer that names the module keys it wants, receives updated modules and is given the polling
 * service.
 */
package tv.mirada.iris.android.androidinterface.service;

import java.util.Map;
import java.util.Set;

public interface DataSourceObserver {
   Set getSubscribedKeys();

   void update(Map modules);

   void setPollingService(UnifiedPollingService pollingService);
}
