/*
 * Asks the purchase repository in the background whether a purchase can be used. It records the
 * answer in consumed and records whether a failure looked like a network problem in networkError.
 * On completion it hands the task itself to the listener, which reads those fields rather than the
 * returned array.
 */
package tv.mirada.iris.domain.purchases;

import android.os.AsyncTask;

import java.io.IOException;

import tv.mirada.iris.android.androidinterface.comms.IrisInterfaceException;
import tv.mirada.iris.android.androidinterface.model.Purchase;
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface;
import tv.mirada.iris.android.androidinterface.service.PurchaseRepository;
import tv.mirada.iris.android.androidinterface.service.ServiceException;

@Deprecated
public class ConsumePurchaseTask extends AsyncTask<Void, Void, boolean[]> {

    public final Purchase purchase;
    public final PostExecuteConsumePurchaseListener listener;
    public boolean networkError = false;
    public boolean consumed = false;

    public ConsumePurchaseTask(PostExecuteConsumePurchaseListener listener, Purchase p) {
        this.purchase = p;
        this.listener = listener;

    }

    @Override
    public final boolean[] doInBackground(Void... voids) {
        // The returned array holds true whatever the outcome.
        boolean[] result = new boolean[]{true};
        try {
            // consumed stays false when either exception is caught.
            consumed = ((PurchaseRepository) AndroidIrisInterface.purchaseService).canUsePurchase(purchase);
        } catch (IrisInterfaceException e) {
            // Counts as a network error only when the wrapped cause is an IOException.
            networkError = (e.getCause() instanceof IOException);
            e.printStackTrace();
        } catch (ServiceException e) {
            // A ServiceException counts as a network error only when its errorCode is -2.
            networkError = e.errorCode == -2;
            e.printStackTrace();
        }

        return result;
    }


    @Override
    public final void onPostExecute(boolean[] result) {
        // AsyncTask runs this on the main thread; the listener must be non-null or this throws.
        listener.onPurchaseConsumed(this);
    }


    public interface PostExecuteConsumePurchaseListener {
        void onPurchaseConsumed(ConsumePurchaseTask task);
    }
}
