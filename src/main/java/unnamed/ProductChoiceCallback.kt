package unnamed

import tv.mirada.iris.android.androidcomponents.utility.DeliveryHelper
import tv.mirada.iris.android.androidcomponents.utility.PinPopupListener
import tv.mirada.iris.android.androidcomponents.utility.showPinPopup
import tv.mirada.iris.android.androidinterface.model.VODProgramme
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.shared.delivery.ProductDelivery
import tv.mirada.iris.screens.extendedinfo.ExtendedInfoFragment

/**
 * The choice of a product for [programme], chosen by [index]:
 * 5, the product list of a details page ([fragment]): the chosen product is rented ([isRent]) or
 * bought through the page's presenter, after the household PIN when the purchases ask for it.
 */
class ProductChoiceCallback(
    private val index: Int,
    private val fragment: ExtendedInfoFragment,
    private val programme: VODProgramme,
    private val isRent: Boolean
) : DeliveryHelper.ProductDeliverySelectionListener<tv.mirada.iris.android.androidinterface.model.Product,
    tv.mirada.iris.android.androidinterface.model.ContentDelivery> {

    override fun onDeliverySelected(delivery: ProductDelivery) {
        when (index) {
            5 -> {
                val product = delivery.product ?: return
                val presenter = fragment.extendedInfoPresenter ?: return
                if (!presenter.isPurchasePinRequired()) {
                    presenter.rentProduct(programme, product, isRent, null, false)
                    return
                }
                fragment.requireContext().showPinPopup(
                    fragment.requireActivity().supportFragmentManager,
                    R.string.HOUSEHOLD_PIN_TITLE,
                    R.string.purchase_popup_purchase_button,
                    object : PinPopupListener {
                        override fun onPinEntered(pin: String) {
                            presenter.rentProduct(programme, product, isRent, null, false, pin)
                        }

                        override fun onPinCancelled() {}
                    }
                )
            }
            else -> throw IllegalArgumentException("Unknown callback $index")
        }
    }
}
