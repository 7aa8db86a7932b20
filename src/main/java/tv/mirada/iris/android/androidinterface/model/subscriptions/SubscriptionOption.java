package tv.mirada.iris.android.androidinterface.model.subscriptions;

/**
 * An operator package offered as an upgrade. subscribableId identifies the option when a dynamic
 * NPVR quota is subscribed.
 */
public class SubscriptionOption extends OperatorPackage {
   public String subscribableId;

   public SubscriptionOption() {
   }
}
