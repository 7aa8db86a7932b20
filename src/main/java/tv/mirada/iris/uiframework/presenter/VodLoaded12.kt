/*
 * Handles the result of a voucher lookup. When the result carries a non-empty voucher list, it
 * asks the presenter's view to show the episode list. That list gets the content's products, the
 * vouchers and a VodLoaded12Action built with the same state.
 */
package tv.mirada.iris.uiframework.presenter

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.Voucher
import tv.mirada.iris.uiframework.domain.InfoContent
import tv.mirada.iris.uiframework.domain.InfoVOD

internal class VodLoaded12(
        private val presenter: ExtendedInfoPresenter,
        private val showVouchers: Boolean,
        private val content: InfoContent,
        private val vod: InfoVOD,
        private val autoPlay: Boolean
) : (Result<List<Voucher>>) -> Unit {
    override fun invoke(result: Result<List<Voucher>>) {
        // A null data or an empty list leaves the view untouched, and any error in the result is
        // not read.
        result.data?.let { vouchers ->
            if (vouchers.isNotEmpty()) {
                presenter.getView()?.showEpisodeList(
                        content.vods.products(),
                        vouchers,
                        VodLoaded12Action(presenter, content, vod,autoPlay, vouchers),
                        showVouchers
                )
            }
        }
    }
}
