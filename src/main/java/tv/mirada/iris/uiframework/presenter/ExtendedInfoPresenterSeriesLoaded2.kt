/*
 * A selector that maps a subscription entry to its subscribed flag, returned as Any?.
 */
package tv.mirada.iris.uiframework.presenter

import tv.mirada.iris.uiframework.domain.InfoSubscription

internal object ExtendedInfoPresenterSeriesLoaded2 : kotlin.jvm.functions.Function1<InfoSubscription,kotlin.Any?> {
    override fun invoke(it: InfoSubscription) = it.subscribed
}
