package tv.mirada.iris.android.androidinterface.model

class ParentalRatingList(val ratings: List<ParentalRating>, val defaultRating: ParentalRating) {

  init {
    // An empty rating list is rejected here
    ratings.first()
  }

  /**
   * If ordinals repeat, returns the first match; returns null when none matches.
   */
  fun findByOrdinal(ordinal: Int): ParentalRating? = ratings.find { it.ordinal == ordinal }

}
