package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.model.ParentalRatingList

/**
 * Gives the parental ratings that the app offers, with the default one.
 */
interface ParentalRatingListProvider {
    val parentalRatingList: ParentalRatingList
}
