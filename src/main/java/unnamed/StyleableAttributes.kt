package unnamed

import tv.mirada.iris.android.inspire.izzigo.R

/**
 * The attribute sets that the common progress bars read (indexes as declared in the values).
 */
object StyleableAttributes {
    @JvmField
    val IrisProgressBar: IntArray = R.styleable.CommonIrisProgressBar

    @JvmField
    val MultiDimProgressBar: IntArray = R.styleable.MultiDimProgressBar

    @JvmField
    val ThreeStateProgressBar: IntArray = R.styleable.ThreeStateProgressBar
}
