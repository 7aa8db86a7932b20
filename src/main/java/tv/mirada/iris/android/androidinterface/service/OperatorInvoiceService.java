/*
 * Forwards user-session events, base URL changes and cache loading to an
 * OperatorInvoiceDataSource, and keeps no state of its own.
 */
package tv.mirada.iris.android.androidinterface.service;

import tv.mirada.iris.android.androidinterface.model.User;
import tv.mirada.iris.android.androidinterface.model.profiles.Profile;

public class OperatorInvoiceService extends Service
        implements UserSessionBasedService, RetrofitService {
    public final OperatorInvoiceDataSource operatorInvoiceDataSource;

    public OperatorInvoiceService(OperatorInvoiceDataSource operatorInvoiceDataSource) {
        super("OperatorInvoiceService", 0);
        this.operatorInvoiceDataSource = operatorInvoiceDataSource;
    }

    /**
     * The three session callbacks do nothing when the data source is null; setBaseUrl and
     * loadFromCache below expect one to be present.
     */
    @Override
    public final void onUserSessionRemoved() {
        if (operatorInvoiceDataSource != null) {
            operatorInvoiceDataSource.onUserSessionRemoved();
        }
    }

    @Override
    public final void onUserLoggedIn(User user) {
        if (operatorInvoiceDataSource != null) {
            operatorInvoiceDataSource.onUserLoggedIn(user);
        }
    }

    @Override
    public final void onProfileChanged(Profile profile) {
        if (operatorInvoiceDataSource != null) {
            operatorInvoiceDataSource.onProfileChanged(profile);
        }
    }

    @Override
    public final void setBaseUrl(String url) {
        operatorInvoiceDataSource.setBaseUrl(url);
    }

    @Override
    public final void loadFromCache() {
        // Cache loading is delegated entirely: calling init on the data source is the only action
        // taken.
        operatorInvoiceDataSource.init();
    }

    /**
     * The data source receives the same session callbacks as the service, which passes them on
     * unchanged.
     */
    public interface OperatorInvoiceDataSource extends UserSessionBasedService, RetrofitService {
        void init();
    }
}
