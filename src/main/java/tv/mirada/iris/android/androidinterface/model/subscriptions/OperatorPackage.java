/*
 * Serializable description of an operator subscription package, with its services, price, level,
 * images and attributes.
 */
package tv.mirada.iris.android.androidinterface.model.subscriptions;

import java.io.Serializable;
import java.util.Map;

import tv.mirada.iris.android.androidinterface.model.Images;
import tv.mirada.iris.android.androidinterface.model.PackageLevelType;
import tv.mirada.iris.android.androidinterface.model.SubscriptionType;

public class OperatorPackage implements Comparable, Serializable {
   public SubscriptionType subscriptionType;
   public OperatorService[] services;
   public double price;
   public PackageLevelType level;
   public String name;
   public Images images;
   public String description;
   public Map attributes;
   public boolean available;
   public String code;

   public OperatorPackage() {
      // Starts with an empty services array rather than null.
      this.services = new OperatorService[0];
   }

   @Override
   public final int compareTo(Object other) {
      // Natural order is case-sensitive String order of the names. A null name on either side
      // throws NullPointerException, and an argument that is not an OperatorPackage throws
      // ClassCastException.
      return this.name.compareTo(((OperatorPackage)other).name);
   }
}
