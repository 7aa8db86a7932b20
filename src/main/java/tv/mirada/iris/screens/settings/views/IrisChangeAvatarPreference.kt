/*
 * A settings row with its own layout that loads the avatar image from imageLocator on every bind
 * and shows a generic profile picture if the load fails.
 */
package tv.mirada.iris.screens.settings.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.preference.PreferenceViewHolder
import tv.mirada.iris.android.androidinterface.model.URLImageLocator
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.uiframework.core.image.ImageDownloader

class IrisChangeAvatarPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : IrisPreference(context, attrs, defStyleAttr, defStyleRes) {
    /**
     * Read at bind time, so it must be set before the row is bound to take effect.
     */
    var imageLocator: URLImageLocator? = null
    var avatarView: ImageView? = null

    init {
        layoutResource = R.layout.change_avatar_layout
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // Refreshed on each bind because the row view can be recycled; the cast fails if the
        // layout has no ImageView with this id.
        avatarView = holder.findViewById(R.id.profileAvatar) as ImageView
        ImageDownloader.with(context).apply {
            locator = imageLocator
            errorRes = R.drawable.generic_default_profile
            display(avatarView!!)
        }
    }
}
