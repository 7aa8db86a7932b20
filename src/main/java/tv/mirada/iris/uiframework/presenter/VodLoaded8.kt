/*
 * Shows a VOD programme's seasons. Guests see a placeholder. Other users see seasons with the
 * content's products only when purchase is allowed, and a loading indicator otherwise.
 */
package tv.mirada.iris.uiframework.presenter

import tv.mirada.iris.uiframework.core.CapabilityDecisions
import tv.mirada.iris.uiframework.domain.InfoContent
import tv.mirada.iris.uiframework.domain.InfoVOD

internal class VodLoaded8(
        private val content: InfoContent,
        private val vod: InfoVOD,
        private val presenter: ExtendedInfoPresenter,
        private val allowResume: Boolean

) : () -> Unit {
    override fun invoke() {
        if (presenter.userFeaturesUseCase.isGuest()) {
            presenter.getView()?.showPlaceholder()
        } else {
            if (CapabilityDecisions.getInstance().canPurchase()) {
                // allowResume goes in the slot where VodLoaded12Action passes autoPlay, and no
                // vouchers are attached to the products here.
                presenter.getView()?.showProgrammeSeasons(
                    vod.vodProgramme,
                    content.vods.products().map { it.product },
                    allowResume
                )
            } else {
                presenter.getView()?.showLoadingIndicator()
            }
        }
    }
}
