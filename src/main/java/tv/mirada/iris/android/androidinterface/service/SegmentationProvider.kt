package tv.mirada.iris.android.androidinterface.service

/**
 * Read access to segmentation information.
 *
 * @see [StubSegmentationProvider]
 */
interface SegmentationProvider {

    val isLoaded: Boolean
    /**
     * May return null, and StubSegmentationProvider always does.
     */
    fun getSegmentsForPage(pageId: String): String?
    val adsKey: String?

}
