/*
 * Shows avatar categories as a vertical list of rows, each row a nested RecyclerView over that
 * category's avatars. The outer adapter owns the categories and the selection. Each row gets its
 * own inner AvatarAdapter, whose click listener calls back into the outer adapter. A click sets
 * the selected flag on every avatar in every category so that only the clicked id stays true,
 * records that id and rebinds every row, which redraws the highlight.
 */
package tv.mirada.iris.screens.profiles.view.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import tv.mirada.iris.android.androidinterface.model.profiles.Avatar
import tv.mirada.iris.android.androidinterface.model.profiles.AvatarCategory
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.uiframework.core.image.ImageDownloader

/**
 * The avatar categories ([categories]), one row of avatars each. A click on an avatar marks it
 * (and only it, in every category) as selected and keeps its id in [selectedAvatarId].
 */
class CategoryListAdapter : RecyclerView.Adapter<CategoryListAdapter.CategoryViewHolder>() {

    /**
     * The caller fills this list; this class does not notify the RecyclerView of such changes, so
     * the caller does that after editing it.
     */
    val categories: MutableList<AvatarCategory> = ArrayList()

    var selectedAvatarId: String? = null

    override fun getItemCount(): Int = categories.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder =
        CategoryViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.profile_avatar_category_item, parent, false) as RecyclerView
        )

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        // A fresh inner adapter is made on each bind, so a recycled row drops the previous
        // category's adapter and shows the current selected flags.
        holder.avatars.adapter = AvatarAdapter(categories[position].avatars)
    }

    private fun onAvatarClicked(avatar: Avatar) {
        // Matching is by id, so an avatar whose id appears in two categories is marked in both;
        // e.g. clicking id "a3" sets selected to true on every avatar with id "a3" and to false on
        // all others.
        categories.forEach { category ->
            category.avatars.forEach { it.selected = it.id == avatar.id }
        }
        selectedAvatarId = avatar.id
        // A full refresh, because the previously selected avatar may be in any row, not only the
        // clicked one.
        notifyDataSetChanged()
    }

    class CategoryViewHolder(val avatars: RecyclerView) : RecyclerView.ViewHolder(avatars)

    private inner class AvatarAdapter(
        private val avatars: List<Avatar>
    ) : RecyclerView.Adapter<AvatarViewHolder>() {

        override fun getItemCount(): Int = avatars.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AvatarViewHolder =
            AvatarViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.profile_avatar_item, parent, false) as ImageView
            )

        override fun onBindViewHolder(holder: AvatarViewHolder, position: Int) {
            val avatar = avatars[position]
            holder.image.contentDescription = avatar.id
            ImageDownloader.with(holder.image.context).run {
                locator = avatar.imageLocator
                errorRes = R.drawable.generic_default_profile
                placeholderRes = R.drawable.generic_default_profile
                display(holder.image)
            }
            if (avatar.selected) {
                holder.image.setBackgroundResource(R.drawable.profile_avatar_selected)
            } else {
                holder.image.background = null
            }
            // The listener captures this bind's avatar, so each rebind replaces it on the recycled
            // ImageView.
            holder.image.setOnClickListener { onAvatarClicked(avatar) }
        }
    }

    private class AvatarViewHolder(val image: ImageView) : RecyclerView.ViewHolder(image)
}
