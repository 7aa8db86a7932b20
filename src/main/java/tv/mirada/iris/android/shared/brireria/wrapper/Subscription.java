package tv.mirada.iris.android.shared.brireria.wrapper;

import tv.mirada.iris.android.androidinterface.model.CorePackage;
import tv.mirada.iris.android.androidinterface.model.CoreService;
import tv.mirada.iris.android.androidinterface.model.subscriptions.OperatorPackage;

/**
 * subscriptionAttributes reads operatorPackage only when corePackage is null; it reads coreService
 * independently.
 */
public class Subscription
{

    // core package of the subscription
    public CorePackage corePackage;

    // core service of the subscription
    public CoreService coreService;

    // for Operator Packages, used when there is no core package
    public OperatorPackage operatorPackage;
}
