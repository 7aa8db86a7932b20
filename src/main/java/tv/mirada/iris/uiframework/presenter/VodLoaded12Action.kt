/*
 * Runs from the episode list. Guests get a placeholder. Other users get the programme's seasons if
 * purchase is allowed, with each product given its matching voucher. Otherwise a loading indicator
 * is shown.
 */
package tv.mirada.iris.uiframework.presenter

import tv.mirada.iris.android.androidinterface.model.Voucher
import tv.mirada.iris.uiframework.core.CapabilityDecisions
import tv.mirada.iris.uiframework.domain.InfoContent
import tv.mirada.iris.uiframework.domain.InfoVOD

internal class VodLoaded12Action(
        private val presenter: ExtendedInfoPresenter,
        private val content: InfoContent,
        private val vod: InfoVOD,
        private val autoPlay: Boolean,
        private val vouchers: List<Voucher>
) : () -> Unit {
    override fun invoke() {
        if (presenter.userFeaturesUseCase.isGuest()) {
            presenter.getView()?.showPlaceholder()
        } else {
            if (CapabilityDecisions.getInstance().canPurchase()) {
                // Attach the matching voucher to each product
                val products = content.vods.products().map {
                    // apply changes each product object in place and returns that same object. A
                    // product with no matching voucher is set to null, and with duplicates the
                    // first match wins. Example: vouchers for A and B and products A and C set A's
                    // voucher and C's to null.
                    it.product.apply {
                        voucher = vouchers.firstOrNull { voucher ->
                            voucher.productId == it.product.id
                        }
                    }
                }
                presenter.getView()?.showProgrammeSeasons(
                        vod.vodProgramme, products,
                        autoPlay)
            } else presenter.getView()?.showLoadingIndicator()
        }
    }
}
