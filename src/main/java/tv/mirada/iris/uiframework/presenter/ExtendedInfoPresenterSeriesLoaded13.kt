/*
 * A no-argument callback that asks the series-info use case for the stored content's series, with
 * a type filter chosen from its scope.
 */
package tv.mirada.iris.uiframework.presenter

import tv.mirada.iris.uiframework.domain.InfoContent

internal class ExtendedInfoPresenterSeriesLoaded13(
    private val content: InfoContent,
    private val presenter: ExtendedInfoPresenter
) : kotlin.jvm.functions.Function0<kotlin.Any?> {
    /**
     * VOD scope sends "VOD"; any other scope sends "BROADCAST,CATCHUP" when catchup is enabled for
     * the user, else "BROADCAST".
     */
    override fun invoke() = presenter.seriesInfoUseCase.getSeriesInfo(content.content.id,
        if (content.scope == ExtendedInfoContract.Scope.VOD) "VOD" else if (presenter.userFeaturesUseCase.isCatchupEnabled) "BROADCAST,CATCHUP"
        else "BROADCAST")
}
