/*
 * Shows operator packages as a RecyclerView list of cells, with title rows that set off tier
 * packages from add-ons. setOperatorPackages sorts the given packages and flattens them into
 * UpgradeContainer rows, inserting one separator before the first TIER and one before the first
 * ADDON package. Each row's type selects its view holder, either a priced image cell or a title
 * row. Package cells load their SNAPSHOT image through ImageDownloader, forward clicks to the
 * registered OnItemClickListener, and zoom and restyle themselves on focus. itemWidth and
 * itemHeight are applied to every cell when it is bound.
 */
package tv.mirada.iris.android.androidcomponents.container.adapters

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference
import java.util.Collections
import tv.mirada.iris.android.androidinterface.model.Images
import tv.mirada.iris.android.androidinterface.model.PackageLevelType
import tv.mirada.iris.android.androidinterface.model.URLImageLocator
import tv.mirada.iris.android.androidinterface.model.subscriptions.OperatorPackage
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.uiframework.core.image.CoilRequestManager
import tv.mirada.iris.uiframework.core.image.ImageDownloader
import tv.mirada.iris.uiframework.core.image.ImageHelper
import tv.mirada.iris.uiframework.utils.CoreDeliveryHelper
import unnamed.OperatorPackageComparator

open class UpgradesRecyclerAdapter(context: FragmentActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val context: Context = context
    private var onItemClickListener: OnItemClickListener? = null
    var itemWidth = -1
    var itemHeight = -1
    /**
     * Each header can be added at most once per list, since these flags are reset at the start of
     * setOperatorPackages.
     */
    private var addonHeaderAdded: Boolean = false
    private var tierHeaderAdded: Boolean = false
    /**
     * Rows in display order; each index equals its adapter position, and every list rebuild goes
     * through setOperatorPackages.
     */
    private val items: java.util.ArrayList<UpgradeContainer> = ArrayList()

    override fun getItemCount(): Int = items.size

    /**
     * Returns ITEM (1) or SEPARATOR (0) as stored on the row, which onCreateViewHolder maps to a
     * layout.
     */
    override fun getItemViewType(position: Int): Int = items[position].type

    /**
     * Any view type other than ITEM or SEPARATOR throws IllegalArgumentException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ITEM -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.upgrade_cell_view, parent, false)
                OperatorPackageViewHolder(v)
            }
            SEPARATOR -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.multi_title_grid_view_separator, parent, false)
                TitleViewHolder(v)
            }
            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (viewHolder) {
            is OperatorPackageViewHolder -> {
                // ITEM rows always get a package in setOperatorPackages, so the non-null assertion
                // holds for rows built there.
                val operatorPackage = items[position].operatorPackage!!
                // The package is kept on the holder so the click handler set once in init uses
                // whatever package the recycled view shows now.
                viewHolder.operatorPackage = operatorPackage

                // Set names and prices
                val price = operatorPackage.price
                // The package price is formatted first, then inserted into the subscription price
                // string resource.
                val priceString = viewHolder.itemView.context.resources.getString(
                    R.string.impulsive_subscription_price,
                    CoreDeliveryHelper.formatPrice(price, viewHolder.itemView.context)
                )
                viewHolder.titleText.text = priceString

                // Set image
                viewHolder.itemView.layoutParams.width = itemWidth
                // itemWidth and itemHeight default to -1, the value of
                // ViewGroup.LayoutParams.MATCH_PARENT, so each cell fills its parent unless the
                // owner sets sizes before binding.
                viewHolder.itemView.layoutParams.height = itemHeight
                // Looks up the SNAPSHOT image among the package images; the locator may be null.
                val locator: URLImageLocator? = ImageHelper.getImageLocator(
                    operatorPackage.images, Images.Type.SNAPSHOT,
                    viewHolder.itemView.context
                )
                // A new request manager is built for each bind. The progress bar and no-image
                // placeholder are passed as weak references, so the request does not keep recycled
                // views alive.
                val imageDownloader: CoilRequestManager = ImageDownloader.with(context)
                imageDownloader.locator = locator
                imageDownloader.primaryView = WeakReference(viewHolder.progressBar)
                imageDownloader.secondaryView = WeakReference(viewHolder.noImageView)
                imageDownloader.display(viewHolder.backgroundImage)
            }
            is TitleViewHolder -> {
                viewHolder.titleView.text = items[position].title
            }
        }
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener?) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * Replaces all rows. Collections.sort reorders the caller's list in place, so the argument is
     * changed too.
     */
    fun setOperatorPackages(operatorPackages: java.util.ArrayList<OperatorPackage>) {
        items.clear()
        tierHeaderAdded = false
        addonHeaderAdded = false
        // The sort order decides where each header lands. For example, sorted packages [TIER a,
        // TIER b, ADDON c] become rows [packages header, a, b, complements header, c].
        Collections.sort(operatorPackages, OperatorPackageComparator(6))
        for (upgrade in operatorPackages) {
            if (upgrade.level == PackageLevelType.TIER && !tierHeaderAdded) {
                tierHeaderAdded = true
                val upgradeContainer = UpgradeContainer()
                upgradeContainer.type = SEPARATOR
                upgradeContainer.title = context.resources.getString(R.string.impulsive_subscription_packages)
                items.add(upgradeContainer)
            }
            // If an ADDON package sorts before any TIER package, the complements header appears
            // first; packages of any other level get no header of their own.
            if (upgrade.level == PackageLevelType.ADDON && !addonHeaderAdded) {
                addonHeaderAdded = true
                val upgradeContainer = UpgradeContainer()
                upgradeContainer.type = SEPARATOR
                upgradeContainer.title = context.resources.getString(R.string.impulsive_subscription_complements)
                items.add(upgradeContainer)
            }
            // Every package becomes an ITEM row whatever its level.
            val upgradeContainer = UpgradeContainer()
            upgradeContainer.type = ITEM
            upgradeContainer.operatorPackage = upgrade
            items.add(upgradeContainer)
        }
        // Any exception from the refresh is printed and swallowed, so the rows are already
        // replaced even when the view is not refreshed.
        try {
            this.notifyDataSetChanged()
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    interface OnItemClickListener {
        fun onOperatorPackageClicked(operatorPackage: OperatorPackage)
    }

    /**
     * Cell holder for one package row. Click and focus handlers are set once per view, not on
     * every bind.
     */
    private inner class OperatorPackageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var operatorPackage: OperatorPackage? = null

        val titleText: TextView = view.findViewById(R.id.textViewTitle)
        val backgroundImage: ImageView = view.findViewById(R.id.cell_node_image_background)
        val noImageView: ImageView = view.findViewById(R.id.cell_node_image_no_image)
        val progressBar: ProgressBar = view.findViewById(R.id.cell_node_progress)

        init {
            // The not-available drawable is set once per holder; the image downloader gets this
            // view as its secondary view.
            this.noImageView.setImageDrawable(view.resources.getDrawable(R.drawable.cell_background_not_available))

            // A click requires both a listener set through setOnItemClickListener and a bound
            // package; if either is missing, the non-null assertion throws.
            view.findViewById<ImageButton>(R.id.cell_button).setOnClickListener {
                onItemClickListener!!.onOperatorPackageClicked(operatorPackage!!)
            }
            view.findViewById<ImageButton>(R.id.cell_button).onFocusChangeListener = View.OnFocusChangeListener { focusedView, hasFocus ->
                val imageVeilFocus = view.findViewById<View>(R.id.image_veil_focus)
                val imageVeilUnfocus = view.findViewById<View>(R.id.image_veil_unfocus)
                val title = view.findViewById<TextView>(R.id.textViewTitle)
                // Focus shows the focus veil, bolds the title and switches to the focus colour;
                // losing focus restores the unfocused veil, normal weight and companion colour.
                if (hasFocus) {
                    imageVeilFocus.visibility = View.VISIBLE
                    imageVeilUnfocus.visibility = View.INVISIBLE
                    title.setTypeface(null, Typeface.BOLD)
                    title.setTextColor(view.resources.getColor(R.color.focus))
                } else {
                    imageVeilFocus.visibility = View.INVISIBLE
                    imageVeilUnfocus.visibility = View.VISIBLE
                    title.setTypeface(null, Typeface.NORMAL)
                    title.setTextColor(view.resources.getColor(R.color.primary_companion))
                }
                if (hasFocus) {
                    val zoomFocusAnimation = AnimationUtils.loadAnimation(focusedView.context, R.anim.zoom_focus_animation)
                    zoomFocusAnimation.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation) {
                            // Raising translationZ as the zoom starts draws the growing cell above
                            // its neighbours.
                            view.translationZ = 10f
                        }

                        override fun onAnimationRepeat(animation: Animation) {
                            // Ignore
                        }

                        override fun onAnimationEnd(animation: Animation) {
                            // Ignore
                        }
                    })
                    view.startAnimation(zoomFocusAnimation)
                    if (view.parent != null) {
                        // Force a new layout pass
                        view.parent.requestLayout()
                    }
                } else {
                    val zoomFocusAnimation = AnimationUtils.loadAnimation(focusedView.context, R.anim.zoom_unfocus_animation)
                    zoomFocusAnimation.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation) {
                            // Ignore
                        }

                        override fun onAnimationRepeat(animation: Animation) {
                            // Ignore
                        }

                        override fun onAnimationEnd(animation: Animation) {
                            view.translationZ = 0f
                        }
                    })
                    // While the unfocus animation shrinks the cell it stays at 5, between the
                    // focused 10 and the resting 0, and drops to 0 only when the animation ends.
                    view.translationZ = 5f
                    view.animation = zoomFocusAnimation

                    if (view.parent != null) {
                        // Force a new layout pass
                        view.parent.requestLayout()
                    }
                }
            }
        }
    }

    /**
     * Holder for separator rows; only the title text view is looked up.
     */
    private inner class TitleViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView

        init {
            titleView = itemView.findViewById(R.id.text_view_separator_title)
        }
    }

    /**
     * One list row. type selects which field is used: title for SEPARATOR rows, operatorPackage
     * for ITEM rows.
     */
    private class UpgradeContainer {
        var type = 0

        // SEPARATOR
        var title: String? = null

        // ITEM
        var operatorPackage: OperatorPackage? = null
    }

    /**
     * These values are the view types returned by getItemViewType and matched in
     * onCreateViewHolder.
     */
    companion object {
        private const val ITEM = 1
        private const val SEPARATOR = 0
    }
}
