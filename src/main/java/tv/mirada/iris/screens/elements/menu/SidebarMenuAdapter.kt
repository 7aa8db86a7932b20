/*
 * Adapts a two-level menu for an ExpandableListView: each top-level MenuItemModel is a group, and
 * its items are the children. Assigning items refreshes the list. Group and child rows are
 * inflated from the same layout and filled by bindItemView. The isSelected callback decides the
 * text color, background, icon set and tint for each row.
 */
package tv.mirada.iris.screens.elements.menu

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import kotlin.properties.Delegates
import tv.mirada.iris.android.androidinterface.model.ElementsSection
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.databinding.ElementsSideMenuItemBinding
import tv.mirada.iris.presenters.model.MenuItemModel
import tv.mirada.iris.uiframework.utils.dp
import tv.mirada.iris.uiframework.utils.getResourceId
import tv.mirada.iris.uiframework.utils.inflate
import tv.mirada.iris.uiframework.utils.setVisible

/**
 * isSelected is asked on every bind, so a change in selection shows only after the rows are
 * redrawn, for example by reassigning items.
 */
class SidebarMenuAdapter(private val isSelected: (section: ElementsSection) -> Boolean) : BaseExpandableListAdapter() {

    /**
     * Every assignment, even of the same list, calls notifyDataSetChanged.
     */
    var items: List<MenuItemModel> by Delegates.observable(listOf()) { _, _, _ ->
        notifyDataSetChanged()
    }

    private fun bindItemView(itemView: View, item: MenuItemModel, isExpanded: Boolean, isSubItem: Boolean) {
        val binding = ElementsSideMenuItemBinding.bind(itemView)
        // The arrow shows only on rows that have sub-items and turns 180 degrees when the group is
        // expanded; child rows always pass false.
        val hasSubItems = item.items.isNotEmpty()
        binding.expandableIcon.setVisible(hasSubItems)
        binding.expandableIcon.rotation = if (isExpanded) 180F else 0F

        // Child rows are indented 36 dp and group rows 16 dp, while the other padding values are
        // kept from the layout.
        binding.menuItemContainer.setPadding(
            (if (isSubItem) 36 else 16).dp,
            binding.menuItemContainer.paddingTop,
            binding.menuItemContainer.paddingRight,
            binding.menuItemContainer.paddingBottom
        )

        val section = item.section
        binding.title.text = section.title
        val isItemSelected = isSelected.invoke(section)
        binding.title.setTextColor(
            ContextCompat.getColor(itemView.context, if (isItemSelected) R.color.focus else R.color.primary_companion)
        )

        itemView.setBackgroundColor(
            ContextCompat.getColor(itemView.context, if (isItemSelected) R.color.secondary_5 else R.color.transparent_color)
        )

        // Force section to unselected icons if there is no selected 'custom icons'
        val forceUnselectedIcon = section.selectedFilePath == null && section.selectedIconResource == null
        // When both selected fields are null, a selected row keeps its normal icon and gets the
        // focus tint below. When either selected field is set, both selected fields are used with
        // no tint, so a selected file that fails to load falls back to selectedIconResource, not
        // to the normal icons.
        val iconFilePath = if (isItemSelected && !forceUnselectedIcon) section.selectedFilePath else section.filePath
        val iconResource = if (isItemSelected && !forceUnselectedIcon) section.selectedIconResource else section.iconResource
        val drawable = iconFilePath?.let {
            Drawable.createFromPath(it)
        }

        val iconId = iconResource?.let {
            itemView.context.getResourceId(it)
        }

        // Uses the same priority as the grid cells: decoded file first, then resource, else blank.
        // Clearing the image matters because convertView may still show a previous row's icon.
        if (drawable != null) {
            binding.icon.setImageDrawable(drawable)
        } else if (iconId != null) {
            binding.icon.setImageResource(iconId)
        } else {
            binding.icon.setImageDrawable(null)
        }

        // The tint is cleared in every other case, since a recycled view may still carry the tint
        // from a selected row.
        ImageViewCompat.setImageTintList(binding.icon, if (isItemSelected && forceUnselectedIcon) {
            ColorStateList.valueOf(ContextCompat.getColor(itemView.context, R.color.focus))
        } else {
            null
        })
    }

    override fun getChild(groupPosition: Int, childPosition: Int) = items[groupPosition].items.get(childPosition)

    override fun getChildId(groupPosition: Int, childPosition: Int) =
        items[groupPosition].items[childPosition].ordinal.toLong()

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        val itemView = convertView ?: parent.inflate(R.layout.elements_side_menu_item, false)
        // Children are never drawn as expanded and always get the sub-item indent.
        bindItemView(itemView, getChild(groupPosition, childPosition) as MenuItemModel, false, true)
        return itemView
    }

    override fun getChildrenCount(groupPosition: Int) = items[groupPosition].items.size

    override fun getGroup(groupPosition: Int) = items[groupPosition]

    override fun getGroupCount() = items.size

    override fun getGroupId(groupPosition: Int) = items[groupPosition].ordinal.toLong()

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        val itemView = convertView ?: parent.inflate(R.layout.elements_side_menu_item, false)
        bindItemView(itemView, getGroup(groupPosition) as MenuItemModel, isExpanded, false)
        return itemView
    }

    /**
     * Group and child ids both come from ordinals, which the list relies on staying fixed for a
     * given item.
     */
    override fun hasStableIds() = true

    /**
     * Every child row accepts clicks.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int) = true

}
