/*
 * Serializable operator service with a name, subscription type and images, naturally ordered by
 * name. A null name throws NullPointerException when compared.
 */
package tv.mirada.iris.android.androidinterface.model.subscriptions;

import java.io.Serializable;

import tv.mirada.iris.android.androidinterface.model.Images;
import tv.mirada.iris.android.androidinterface.model.SubscriptionType;

public class OperatorService implements Comparable, Serializable {
   public SubscriptionType subscriptionType;
   public String name;
   public Images images;

   public OperatorService() {
   }

   @Override
   public final int compareTo(Object other) {
      return this.name.compareTo(((OperatorService)other).name);
   }
}
