/*
 * Lists the household's profiles followed by one extra cell for adding a profile; any position
 * past the profiles binds as that add cell. Clicks go out through Callback: a profile cell passes
 * its Profile, and the add cell asks for creation. The highlight follows selectedPosition, whose
 * setter rebinds only the old and the new cell instead of the whole list.
 */
package tv.mirada.iris.screens.profiles.view.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.uiframework.core.image.ImageDownloader

/**
 * The household's profiles ([items]) as cells, followed by one cell that adds a profile. A click
 * on a profile selects it, a click on the last cell asks for a new profile. The profile at
 * [selectedPosition] is shown as the selected one.
 */
class SelectProfilesAdapter(
    private val callback: Callback
) : RecyclerView.Adapter<SelectProfilesAdapter.ProfileViewHolder>() {

    /**
     * The adapter does not notify anything when this list changes; callers notify after editing
     * it.
     */
    val items: MutableList<Profile> = ArrayList()

    var selectedPosition: Int = RecyclerView.NO_POSITION
        set(value) {
            // Only the changed positions are rebound; e.g. moving from 2 to 0 notifies cells 2 and
            // 0. A side that is NO_POSITION (-1) is skipped, and setting the same value notifies
            // nothing.
            val previous = field
            field = value
            if (previous != value) {
                if (previous >= 0) notifyItemChanged(previous)
                if (value >= 0) notifyItemChanged(value)
            }
        }

    /**
     * The extra one is the add-profile cell, so an empty profile list still shows one cell.
     */
    override fun getItemCount(): Int = items.size + 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileViewHolder =
        ProfileViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.profile_select_profile_item, parent, false)
        )

    override fun onBindViewHolder(holder: ProfileViewHolder, position: Int) {
        // getOrNull gives null exactly for the position after the last profile, which selects the
        // add-cell branch.
        val profile = items.getOrNull(position)
        if (profile == null) {
            holder.name.setText(R.string.profile_create_new)
            holder.avatar.setImageResource(R.drawable.profile_add)
            // Holders are recycled, so each branch resets every property the other one sets:
            // background, lock visibility and click listener.
            holder.avatar.background = null
            holder.lock.visibility = View.GONE
            holder.itemView.setOnClickListener { callback.onCreateProfileRequested() }
        } else {
            holder.name.text = profile.name
            // The profile's avatar; the default picture while it loads or when it can't be had.
            ImageDownloader.with(holder.itemView.context).run {
                locator = profile.avatar?.imageLocator
                errorRes = R.drawable.generic_default_profile
                placeholderRes = R.drawable.generic_default_profile
                display(holder.avatar)
            }
            // The position is compared with selectedPosition; the add-cell branch never draws the
            // highlight, even if selectedPosition points at it.
            if (position == selectedPosition) {
                holder.avatar.setBackgroundResource(R.drawable.profile_avatar_selected)
            } else {
                holder.avatar.background = null
            }
            holder.lock.visibility = if (profile.isPinProtected) View.VISIBLE else View.GONE
            holder.itemView.setOnClickListener { callback.onProfileSelected(profile) }
        }
    }

    class ProfileViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The three child views are looked up once per holder, so binding does not search the
         * layout again.
         */
        val avatar: ImageView = view.findViewById(R.id.profileAvatar)
        val lock: ImageView = view.findViewById(R.id.profileLock)
        val name: TextView = view.findViewById(R.id.profileName)
    }

    interface Callback {
        fun onProfileSelected(profile: Profile)
        fun onCreateProfileRequested()
        fun onBackRequested()
    }
}
