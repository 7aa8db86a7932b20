package tv.mirada.iris.android.televisa.utility

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import tv.mirada.iris.android.androidcomponents.utility.MakePurchaseTask
import tv.mirada.iris.android.androidcomponents.utility.PinPopupListener
import tv.mirada.iris.android.androidcomponents.utility.showPinPopup
import tv.mirada.iris.android.androidinterface.model.Package
import tv.mirada.iris.android.androidinterface.model.Product
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.shared.consumable.ConsumableModule
import tv.mirada.iris.android.televisa.application.view.ApplicationActivity
import tv.mirada.iris.assembler.UseCaseAssembler

/**
 * Click handler that either sends a logged-out user to settings or starts buying the package. It
 * asks for a PIN first when the config's showDeviceInfo is set.
 */
class BuyPackageClickListener(
    private val packageItem: Package,
    context: FragmentActivity,
    private val fragmentManager: FragmentManager,
    private val purchaseListener: MakePurchaseTask.PostExecutePurchaseListener,
    private val startPurchaseListener: StartPurchaseListener
) : View.OnClickListener {
    /**
     * The PIN popup is built on this stored activity, not on the clicked view's context.
     */
    private val context: Context = context // the activity calling the entitling process


    /**
     * Here we handle all the necessary processing and process a product upon being clicked. The
     * product is obtained from the consumable module.
     *
     * @param v The calling view which holds the context of the request
     */
    override fun onClick(v: View?) {
        // 1. Get the product data.
        // 2. Check if the user is logged in, and show the settings page if they aren't.
        // 3. Show the popup to ask for a PIN, if the configuration asks for it.
        // 4. Start processing a product.
        val product: Product = ConsumableModule.getProduct(packageItem.code)
        // A null userService counts as not logged in.
        val isLoggedIn = AndroidIrisInterface.userService?.isLoggedIn() == true

        // The redirect needs both conditions. A logged-out click whose view context is not an
        // ApplicationActivity falls through to the purchase branches.
        if( !isLoggedIn && v?.context is ApplicationActivity){
            LocalBroadcastManager.getInstance(v.context)
                    .sendBroadcast(Intent("SETTINGS_SCREEN_TAG"))
        } else {
            if( UseCaseAssembler.getInstance().getConfig().showDeviceInfo ) {
                showPinPopup(
                    context = context,
                    fm = fragmentManager,
                    title = context.getString(R.string.device_info_popup_title),
                    showFreegeInfo = true,
                    pinPopupListener = object : PinPopupListener {
                        // onStartPurchase fires only after a PIN is entered, so cancelling the
                        // popup leaves no purchase started.
                        override fun onPinEntered(pin: String) {
                            startPurchaseListener.onStartPurchase()
                            MakePurchaseTask(purchaseListener, product, pin, true).execute()
                        }

                        override fun onPinCancelled() {
                            //do nothing
                        }
                    },
                    purchaseButtonResId = R.string.purchase_popup_purchase_button,
                    showPin = true
                )
            } else {
                startPurchaseListener.onStartPurchase()
                // No PIN is collected on this path, and it passes false where the PIN branch
                // passes true.
                MakePurchaseTask(purchaseListener, product, "", false).execute()
            }
        }

    }

    interface StartPurchaseListener {
        fun onStartPurchase()
    }

}
