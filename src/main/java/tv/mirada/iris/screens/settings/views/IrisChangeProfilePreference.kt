/*
 * A settings row that titles itself with the active profile's name and, when its key is
 * changeProfilePreference, sends a local SELECT_PROFILE_TAG broadcast on click. The profile is
 * fetched once on a background executor at construction and read on each bind, so a bind before
 * the fetch ends leaves the title unchanged. Clicks go through a weak reference to the owning
 * fragment, which callers must set first.
 */
package tv.mirada.iris.screens.settings.views

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import java.lang.ref.WeakReference
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.ProfileRepository
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.screens.settings.fragments.PreferenceFragment
import tv.mirada.iris.screens.settings.fragments.SettingsFragment

class IrisChangeProfilePreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : Preference(context, attrs, defStyleAttr, defStyleRes) {
    /**
     * Weak, so this row does not keep its fragment alive; once the fragment is collected, clicks
     * do nothing, and a click before assignment throws.
     */
    lateinit var settingsFragmentRef: WeakReference<PreferenceFragment>
    private var itemView: View? = null
    var profile: Profile? = null

    init {
        layoutResource = R.layout.preference_iris_change_profile
        // Load the active profile off the main thread
        Assemblers.backgroundExecutor.execute { profile = (AndroidIrisInterface.profileService as ProfileRepository).getActiveProfile() }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        itemView = holder.itemView
        if(null != profile){
            // The title is written in a posted task after this bind returns, and profile is read
            // again at that moment.
            Handler(Looper.getMainLooper()).post {
                itemView?.findViewById<TextView>(android.R.id.title)?.text = profile?.name
            }
        }
    }

    override fun onClick() {
        settingsFragmentRef.get()?.also {
            // Any other key leaves the click unhandled; the null is cast to String? so putExtra
            // picks its String overload, sending NOTIFICATION_ID with no value.
            if (key == "changeProfilePreference") {
                (it as SettingsFragment).context?.also { context ->
                    val intent = Intent("SELECT_PROFILE_TAG").putExtra("ADD_TO_BACKSTACK", true)
                        .putExtra("NOTIFICATION_ID", null as String?)
                    (LocalBroadcastManager.getInstance(context)).sendBroadcast(intent)
                }
            }
        }
    }

}
