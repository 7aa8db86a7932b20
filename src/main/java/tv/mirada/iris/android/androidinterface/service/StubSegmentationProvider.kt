package tv.mirada.iris.android.androidinterface.service

/**
 * Always reports loaded, yet returns no page segments and no ads key.
 */
class StubSegmentationProvider: SegmentationProvider {
    override val isLoaded: Boolean = true
    override fun getSegmentsForPage(pageId: String): String? = null
    override val adsKey: String? = null

}
