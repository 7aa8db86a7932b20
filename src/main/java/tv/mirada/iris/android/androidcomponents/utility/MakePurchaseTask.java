/*
 * Runs a product purchase off the UI thread through the purchase service, then reports to a
 * listener. The constructor fixes the product, code and retry flag. doInBackground sets the public
 * outcome flags, and onPostExecute passes the task itself to the listener, which reads those flags
 * on the UI thread.
 */
package tv.mirada.iris.android.androidcomponents.utility;

import android.os.AsyncTask;

import java.io.IOException;

import tv.mirada.iris.android.androidinterface.comms.IrisInterfaceException;
import tv.mirada.iris.android.androidinterface.model.Product;
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface;
import tv.mirada.iris.android.androidinterface.service.PurchaseRepository;
import tv.mirada.iris.android.androidinterface.service.Service;
import tv.mirada.iris.android.androidinterface.service.ServiceException;

/**
 * Makes a purchase in the background so the view does not become unresponsive.
 *
 */
@Deprecated
public class MakePurchaseTask extends AsyncTask<Void, Void, boolean[]> {
  public final PostExecutePurchaseListener purchaseListener;
  public interface PostExecutePurchaseListener {
    public void onPurchaseFinished(final MakePurchaseTask purchaseTask);
  }

  /**
   * All three flags start false. Only doInBackground writes them, and AsyncTask makes those writes
   * visible in onPostExecute.
   */
  public boolean networkError = false;
  public boolean needsConfirmation = false;
  public boolean purchaseSucceeded = false;

  public final String code;
  public final Product product;
  public final boolean allowRetry;

  public MakePurchaseTask(final PostExecutePurchaseListener purchaseListener, final Product product, final String code, final boolean allowRetry) {
    this.code = code;
    this.product = product;
    this.allowRetry = allowRetry;
    this.purchaseListener = purchaseListener;
  }

  @Override
  protected boolean[] doInBackground(Void... params) {
    boolean[] hadError = { true };
    Service service = AndroidIrisInterface.purchaseService;
    try  {
      PurchaseRepository purchaseRepository = (PurchaseRepository)service;
      // A caught exception leaves this false.
      purchaseSucceeded = purchaseRepository.purchaseProduct(product, code, allowRetry);
    } catch(IrisInterfaceException e) {
      // Only an IOException cause counts as a network error.
      networkError = (e.getCause() instanceof IOException);
      e.printStackTrace();
    } catch (ServiceException e) {
      // Each flag is set from the error code on its own; other codes leave both false.
      networkError = (e.errorCode == -2);
      needsConfirmation = (e.errorCode == 30);
      e.printStackTrace();
    }
    return hadError;
  }

  @Override
  protected void onPostExecute(final boolean[] result) {
    // The listener gets the task, not the array, so it reads the public fields.
    purchaseListener.onPurchaseFinished(this);
  }
}
