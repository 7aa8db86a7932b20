/*
 * Feeds a RecyclerView grid of menu cells from a list of MenuItemModel. Every cell gets the same
 * fixed Size, and taps are reported through the onItemSelected callback. setItems replaces the
 * whole list and redraws it. onCreateViewHolder wires the click handler once per holder, while
 * onBindViewHolder picks the icon and decides whether the title shows.
 */
package tv.mirada.iris.screens.elements.menu

import android.graphics.drawable.Drawable
import android.util.Size
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.databinding.ElementsCellMenuBinding
import tv.mirada.iris.presenters.model.MenuItemModel
import tv.mirada.iris.uiframework.utils.getResourceId
import tv.mirada.iris.uiframework.utils.inflate

class MenuAdapter constructor(
    private val size: Size,
    private val onItemSelected: (MenuItemModel) -> Unit
) :
    RecyclerView.Adapter<MenuAdapter.ViewHolder>() {

    /**
     * Starts empty, so getItemCount is 0 until the first setItems call; only setItems replaces it.
     */
    private var items = listOf<MenuItemModel>()

    // region Lifecycle
    init {
        // Stable ids come from getItemId, which uses each item's ordinal, so ordinals need to be
        // unique within one list.
        setHasStableIds(true)
    }
    // endregion

    // region RecyclerView.Adapter
    override fun getItemCount() = items.size

    override fun getItemId(position: Int) = items[position].ordinal.toLong()

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val filePath = item.section.filePath
        val icon = filePath?.let {
            Drawable.createFromPath(it)
        }

        val resId = item.section.iconResource?.let {
            holder.binding.root.context.getResourceId(it)
        }

        // Priority is file path, then resource, then a blank image, and hasNoIcon is true only in
        // the blank case. A path that cannot be decoded gives a null drawable and falls through to
        // the resource.
        val hasNoIcon = if (icon != null) { // Try to show icon from path first.
            holder.binding.menuImageView.setImageDrawable(icon)
            false
        } else if (resId == null) { // Show nothing icon is null.
            holder.binding.menuImageView.setImageDrawable(null)
            true
        } else { // Show static icon.
            holder.binding.menuImageView.setImageResource(resId)
            false
        }

        holder.binding.menuTitle.text =
            if (item.section.title == null || (item.section.hideSectionName && !hasNoIcon)) {
                null
            } else {
                item.section.title
            }

        // applySize rewrites layoutParams only when width or height differs, so repeated binds of
        // a correctly sized view do not request a new layout.
        holder.binding.root.applySize(size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(parent.inflate(R.layout.elements_cell_menu, false))
        holder.itemView.setOnClickListener {
            // The position is read at click time because the holder is reused for different
            // positions. NO_POSITION occurs while the item is being removed or the data is being
            // refreshed, and such clicks are ignored.
            val position = holder.adapterPosition
            if (position != RecyclerView.NO_POSITION) {
                onItemSelected(items[position])
            }
        }
        holder.itemView.applySize(size)
        return holder
    }
    // endregion

    // region Items
    fun setItems(value: List<MenuItemModel>) {
        items = value
        notifyDataSetChanged()
    }
    // endregion

    // region View-types
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val binding = ElementsCellMenuBinding.bind(view)
    }

    fun View.applySize(size: Size) {
        if (layoutParams.width != size.width || layoutParams.height != size.height) {
            layoutParams = layoutParams.apply {
                width = size.width
                height = size.height
            }
        }
    }
    // endregion
}
