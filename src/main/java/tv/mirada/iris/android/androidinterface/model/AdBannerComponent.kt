/*
 * Models an ad banner element whose ad type fixes, through imageType, the image type used to
 * display it.
 */
package tv.mirada.iris.android.androidinterface.model

data class AdBannerComponent(
        override val id: String,
        val analyticsRef: String?,
        val adType: AdType,
        val loadInfo: ElementsLink?
) : ElementsComponent {

    /**
     * The ad image type that goes with adType.
     */
    val imageType: Images.Type
        get() = adType.imageType

    /**
     * Each ad type maps to exactly one image type.
     */
    enum class AdType(val imageType: Images.Type) {
        INLINE(Images.Type.AD_INLINE),
        SLIDER(Images.Type.AD_SLIDER),
        FULL(Images.Type.AD_FULLSCREEN)
    }
}
