package tv.mirada.iris.screens.settings.views

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import java.util.Calendar
import tv.mirada.iris.android.androidinterface.model.IrisDynamicConfigurationKey
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.inspire.izzigo.R

/**
 * Preference class for Info that changes the style of the preference
 */
class IrisInfoPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : Preference(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Overridden with an empty body, so the inherited onClick() does nothing for this preference.
     */
    override fun onClick() {}

    /**
     * The layout must contain android.R.id.summary as a TextView, because the non-null cast throws
     * if the lookup returns null.
     */
    @SuppressLint("RestrictedApi")
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        if (key == "appVersionPreference") {
            val summaryView: TextView = holder.findViewById(android.R.id.summary) as TextView
            summaryView.gravity = Gravity.CENTER
        }
    }

    /**
     * This runs after the Preference constructor, so key already holds the value read from the XML
     * attributes.
     */
    init {
        layoutResource = R.layout.preference_iris_info
        setSelectable(false)
        if (key == "appVersionPreference") {
            val versionPreferenceSummary = context.resources.getString(R.string.version_copyright)

            val copyRightPreferenceSummary = context.resources.getString(R.string.copyright_extra_info)
            val currentYear = Calendar.getInstance()[Calendar.YEAR]

            val summary = try {
                context.resources.getString(R.string.version_string) + " 11.2.4 (1) " +
                        AndroidIrisInterface.dynamicConfigurationService?.getConfigurationString(IrisDynamicConfigurationKey.DYNAMIC_SERVICE_VERSION) + " \n " +
                        versionPreferenceSummary + " " + currentYear + " " + copyRightPreferenceSummary
            } catch (e: Resources.NotFoundException) { // case of not getting the version from the xml file
                "$versionPreferenceSummary $currentYear $copyRightPreferenceSummary"
            } catch (e: PackageManager.NameNotFoundException) {
                "$versionPreferenceSummary $currentYear $copyRightPreferenceSummary"
            }

            // Only the version key gets a summary here; every other key keeps the summary declared
            // in XML.
            setSummary(summary)
        }
    }
}
