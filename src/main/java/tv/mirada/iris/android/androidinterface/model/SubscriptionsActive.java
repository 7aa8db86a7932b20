/*
 * Holds three id lists that are set once in the constructor. The fields are final, but the lists
 * are kept as passed, not copied, so later changes to a caller's list show here. Null lists are
 * accepted and print as null in toString.
 */
package tv.mirada.iris.android.androidinterface.model;

import java.io.Serializable;
import java.util.List;

/**
 * The user's active subscriptions as three id lists: subscribed packages, subscriptions and
 * channels.
 */
public class SubscriptionsActive implements Serializable {
    public final List<String> packageIds;
    public final List<String> subscriptionIds;
    public final List<String> channelIds;

    public SubscriptionsActive(List<String> packageIds, List<String> subscriptionIds, List<String> channelIds) {
        this.packageIds = packageIds;
        this.subscriptionIds = subscriptionIds;
        this.channelIds = channelIds;
    }

    @Override
    public String toString() {
        return "SubscriptionsActive{packageIds=" + packageIds + ", subscriptionIds=" + subscriptionIds
                + ", channelIds=" + channelIds + '}';
    }
}
