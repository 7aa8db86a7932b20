/*
 * Shows an item's artwork on the dense extended-info screen. displayImages loads the main artwork
 * into the content image through a CoilRequestManager, using a generic snapshot drawable as both
 * placeholder and error image. It also loads background artwork into the background image when the
 * layout has one. The binding comes from ExtendedInfoDenseBinding through viewBindingNullable and
 * may be null, so displayImages needs the view to exist; otherwise contentImage!! throws.
 */
package tv.mirada.iris.screens.extendedinfo

import android.widget.ImageView
import java.lang.ref.WeakReference
import tv.mirada.iris.android.androidinterface.model.Genre
import tv.mirada.iris.android.androidinterface.model.Images
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.databinding.ExtendedInfoDenseViewLayoutBinding
import tv.mirada.iris.uiframework.core.CapabilityDecisions
import tv.mirada.iris.uiframework.core.image.CoilRequestManager
import tv.mirada.iris.uiframework.core.image.ImageDownloader
import tv.mirada.iris.uiframework.core.image.ImageHelper
import tv.mirada.iris.uiframework.utils.isMobile
import tv.mirada.iris.uiframework.utils.viewBindingNullable

open class ExtendedInfoDenseFragment : ExtendedInfoFragment(R.layout.extended_info_dense_view_layout) {

    private val binding: ExtendedInfoDenseViewLayoutBinding? by viewBindingNullable(ExtendedInfoDenseBinding.INSTANCE)
    /**
     * The targets are held in these fields because the manager receives only weak references to
     * them. Without these strong references the targets could be collected before the load calls
     * back.
     */
    private var posterTarget: PosterTarget? = null
    private var backgroundTarget: BackgroundTarget? = null

    final override fun displayImages(images: Images?, genre: Genre?) {
        val artworkType = when {
            // Mobile devices show a snapshot, and other devices show a poster.
            isMobile() -> Images.Type.SNAPSHOT
            else -> Images.Type.POSTER
        }
        val contentImage = binding?.contentImage

        posterTarget = PosterTarget(contentImage)
        backgroundTarget = BackgroundTarget(contentImage)

        val manager: CoilRequestManager = ImageDownloader.with(context)
        manager.locator = ImageHelper.getImageLocator(images, artworkType, context)
        manager.secondaryScaleType = ImageView.ScaleType.CENTER_INSIDE
        manager.errorRes = R.drawable.snapshot_generic
        manager.placeholderRes = R.drawable.snapshot_generic
        manager.firstScaleType = ImageView.ScaleType.CENTER_INSIDE
        // PosterTarget receives the success callback and BackgroundTarget the error callback. Both
        // wrap the same content image.
        manager.loadCallback = WeakReference(posterTarget!!)
        manager.errorCallback = WeakReference(backgroundTarget!!)
        manager.placeholderRes = R.drawable.snapshot_generic
        manager.firstScaleType = ImageView.ScaleType.CENTER_INSIDE
        manager.display(contentImage!!)

        binding?.backgroundImage?.let {
            val backgroundManager: CoilRequestManager = ImageDownloader.with(context)
            backgroundManager.locator = ImageHelper.getImageLocator(images, Images.Type.BACKGROUND, context)
            backgroundManager.display(it)

            // The scale type follows the affinity capability. CENTER_CROP fills the view when
            // affinity is required; otherwise FIT_CENTER shows the whole image.
            it.scaleType = when {
                CapabilityDecisions.getInstance().affinityRequired -> ImageView.ScaleType.CENTER_CROP
                else -> ImageView.ScaleType.FIT_CENTER
            }
        }
    }

    companion object
}
