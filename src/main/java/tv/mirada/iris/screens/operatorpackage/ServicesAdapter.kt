/*
 * Shows a list of operator services as a column of logo images. The constructor resolves each
 * service's logo locator once, in order, so position n matches the nth service. Binding then hands
 * that locator to ImageDownloader, which loads it into the plain ImageView that each ViewHolder
 * builds in code, with no layout file.
 */
package tv.mirada.iris.screens.operatorpackage

import android.content.Context
import android.content.res.Resources
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import tv.mirada.iris.android.androidinterface.model.ImageLocator
import tv.mirada.iris.android.androidinterface.model.Images
import tv.mirada.iris.android.androidinterface.model.subscriptions.OperatorService
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.uiframework.core.image.ImageDownloader
import tv.mirada.iris.uiframework.core.image.ImageHelper
import tv.mirada.iris.uiframework.utils.dpToPx

class ServicesAdapter(context: Context, services: List<OperatorService>) : RecyclerView.Adapter<ServicesAdapter.ViewHolder>() {

    /**
     * One entry per service, in service order; an entry is null when ImageHelper returns no logo
     * locator.
     */
    val items: ArrayList<ImageLocator?> = arrayListOf()

    init {
        services.forEach {
            items.add(ImageHelper.getImageLocator(it.images, Images.Type.LOGO, context))
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val locator = items[position]
        // The generic channel logo is set as both placeholder and error image, so a slot is never
        // left blank while loading or after a failed load.
        ImageDownloader.with(holder.itemView.context)
            .apply {
                errorRes = R.drawable.generic_channel_logo
                placeholderRes = R.drawable.generic_channel_logo
                this.locator = locator
            }
            .display(holder.itemView as ImageView)
    }

    /**
     * viewType is ignored because every row is the same bare ImageView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(parent)

    class ViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(ImageView(parent.context).apply {
        adjustViewBounds  = true
        scaleType = ImageView.ScaleType.FIT_CENTER
        // Full width, fixed height of 61.5 dp, with a 5 dp gap above each logo; both sizes are
        // converted to pixels once, in the companion.
        layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight).apply {
            topMargin = ViewHolder.topMargin
        }
    }) {
        companion object {
            /**
             * Converted with the system Resources, so it follows the device display metrics rather
             * than any app context.
             */
            val itemHeight = 61.5.dpToPx(Resources.getSystem())
            val topMargin = dpToPx(5)
        }
    }
}
