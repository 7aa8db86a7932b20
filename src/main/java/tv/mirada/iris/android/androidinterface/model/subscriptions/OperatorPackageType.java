/*
 * Named group of operator packages; packages starts as an empty array.
 */
package tv.mirada.iris.android.androidinterface.model.subscriptions;

public class OperatorPackageType {
   public String name;
   public OperatorPackage[] packages;

   public OperatorPackageType() {
      this.packages = new OperatorPackage[0];
   }
}
