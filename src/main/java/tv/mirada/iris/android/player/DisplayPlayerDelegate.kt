package tv.mirada.iris.android.player

/**
 * Tells the player about the display it plays on: its aspect ratio and the viewport size that
 * track selection should fit.
 */
interface DisplayPlayerDelegate : PlayerDelegate {

    enum class AspectRatio {
        AR_4_3,
        AR_16_9
    }

    fun prepare()

    fun init()

    fun deinit()

    fun release()

    fun getAspectRatio(): AspectRatio

    /**
     * Width and height of the viewport, or null when the whole display is used.
     */
    fun getViewportSize(): Pair<Int, Int>?
}
