/*
 * Shows a read-only debug dump in a single text view: hardware id, device target, the current
 * user's region and partition, the dynamic configuration and its applied values, cached
 * preferences for a fixed list of contexts, metrix state and every capability decision.
 * refreshDebugText rebuilds the whole text. It runs once when the view is created, and again
 * whenever the preferences manager or either registered service notifies. Listeners are added in
 * onResume and removed in onPause, so rebuilds from notifications only happen while the fragment
 * is resumed. The preferences manager's listener list and cache are each touched only inside a
 * lock on that same collection.
 */
package tv.mirada.iris.screens.settings.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.preference.PreferenceFragmentCompat
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.isAccessible
import tv.mirada.iris.android.androidinterface.model.IrisConfiguration
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.MetrixService
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.shared.ElementsTargets
import tv.mirada.iris.android.televisa.databinding.FragmentDebugInfoBinding
import tv.mirada.iris.android.utilities.PreferencesManager
import tv.mirada.iris.assembler.ApplicationSettingsAssembler
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.assembler.IrisFixedConfigurationKey
import tv.mirada.iris.assembler.UseCaseAssembler
import tv.mirada.iris.domain.NotificationTypes
import tv.mirada.iris.domain.ServiceNotificationListener
import tv.mirada.iris.uiframework.core.CapabilityDecisions
import tv.mirada.iris.uiframework.utils.viewBinding

/**
 * Preferences fragment for debugging.
 */
class DebugInfoFragment : PreferenceFragmentCompat(), PreferencesManager.Listener, ServiceNotificationListener {

    /**
     * Shared preferences manager from Assemblers; its listeners and cache are locked on themselves
     * here, on every add, remove and read.
     */
    private val preferencesManager = Assemblers.memoryCachedPreferencesManager
    /**
     * Registration for notifications from the service named "DynamicConfigurationService"; this
     * fragment is registered as its listener only between onResume and onPause.
     */
    private val dynamicConfigurationRegistration = UseCaseAssembler.getSingleServiceListenerRegistrationUseCase(
        "DynamicConfigurationService"
    )
    private val userServiceRegistration = UseCaseAssembler.getSingleServiceListenerRegistrationUseCase("UserService")

    /**
     * Bound to the inflated view, so it is only usable while the view exists; refreshDebugText
     * depends on that, which holds because rebuilds come from onViewCreated or from listeners that
     * are only present while resumed.
     */
    private val binding by viewBinding(FragmentDebugInfoBinding::bind)

    // DON'T TOUCH THIS METHOD, GODDAMNIT.
    companion object {

        /**
         * Format [map] into a human readable text.
         */
        fun formatMap(map: Map<*, *>): String {
            // Each entry becomes "key: value" with nested maps formatted recursively, and entries
            // are joined by ",\n"; for example {a=1, b={c=2}} becomes "{\na: 1,\nb: {\nc:
            // 2\n}\n}", and an empty map becomes "{}".
            return """{${if (map.isNotEmpty()) "\n" else ""}${
                map.map { entry -> "${entry.key}: ${(entry.value as? Map<*, *>)?.let(::formatMap) ?: entry.value}".trim() }
                    .joinToString(",\n")
            }${
                if (map.isEmpty()) "" else "\n"
            }}"""
        }
    }

    // region Settings change listener

    /**
     * Called whenever the preferences change, so we can refresh them.
     */
    override fun onPreferencesChanged(context: String, key: String?) {
        // Any change in any context triggers a full rebuild; context and key are not looked at.
        refreshDebugText()
    }

    // endregion

    // region Lifecycle

    /**
     * Create the view.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Uses its own layout instead of the preference list, so that binding can find the debug
        // text view in it.
        return inflater.inflate(R.layout.fragment_debug_info, container, false)
    }

    /**
     * Called when the view is paused. We use this method to remove our listeners.
     */
    override fun onPause() {
        super.onPause()

        // Mirrors the registrations in onResume so no rebuild is attempted while paused.
        userServiceRegistration.removeListener(this)
        dynamicConfigurationRegistration.removeListener(this)

        // Same lock as the add in onResume, so the manager never iterates its listeners while they
        // change.
        synchronized(preferencesManager.listeners) {
            preferencesManager.listeners.remove(this)
        }
    }

    /**
     * Called when the view is resumed. We use this method to add our listeners.
     */
    override fun onResume() {
        super.onResume()

        // Registration comes after onViewCreated, so notifications always find a bound view.
        dynamicConfigurationRegistration.registerListener(this)
        userServiceRegistration.registerListener(this)

        synchronized(preferencesManager.listeners) {
            preferencesManager.listeners.add(this)
        }
    }

    /**
     * Called when the view has been created. We use this method to fill in the text.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // First fill, so the text is present before any notification arrives.
        refreshDebugText()
    }

    /**
     * Create preferences. This is not needed.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // NO-MANDATORY CALL
    }

    // endregion

    // region "Business"

    /**
     * Build the debug text.
     */
    private fun refreshDebugText() {
        // Any of these values may be null and then prints as "null" in the text.
        val hwid = AndroidIrisInterface.hardwareId
        val deviceTarget = ElementsTargets.deviceTarget()
        val user = AndroidIrisInterface.userService?.currentUser
        val userRegion = user?.region
        val userPartition = user?.partition
        // Requires the dynamic configuration service to be set, as the !! throws otherwise; the
        // flow's current value is a snapshot taken at this moment.
        val configuration = AndroidIrisInterface.dynamicConfigurationService!!.configurationFlow.value
        // Printed with the map's own toString, unlike the preference section below, which uses
        // formatMap.
        val appliedText = (configuration.config.values as Map<String, Any>).toString()

        // trimMargin removes everything up to and including the leading '|' on each line; inserted
        // lines carry no leading whitespace, so they pass through unchanged. An empty applied
        // configuration map or an empty capability list is replaced by an error line. For each
        // preference context, loadIfNeeded is called and then the (context, key) cache is filtered
        // under its lock into a key-to-value map. Metrix "enabled" is null when there is no
        // MetrixService instance. Capabilities are read by reflection, with private getters made
        // accessible, and any exception turns that line into "name: error".
        binding.debugText.text = """
            |HWID:$hwid
            |===========================================
            |device target = $deviceTarget
            |user region = $userRegion
            |user partition = $userPartition
            |===========================================
            |config region = ${configuration.region}
            |config version = ${configuration.version}
            |===========================================
            |$appliedText
            |===========================================
            |${
            (AndroidIrisInterface.dynamicConfigurationService!! as IrisConfiguration).configurationMap.entries.joinToString("\n") { prop ->
                "${prop.key.key}: ${prop.value}"
            }.ifEmpty { "error obtaining applied configuration" }
        }
            |===========================================
            |${
            arrayOf(
                "tv.mirada.iris.android.PREFERENCES_DEFAULT_CONTEXT",
                "savedBackgroundNotifications",
                "DRM_ENABLED",
                "iris-update-checker-prefs",
                "dnpSharedPreferences",
                "virtual_channels_block_auto_launch",
                "iris-client-prefs",
                "tv.mirada.preference.tag.SSL_CERTIFICATE_DISABLER"
            ).toList().joinToString("\n") { context ->
                preferencesManager.loadIfNeeded()
                // Cached entries are keyed by (context, key) pairs
                val contextPreferences = synchronized(preferencesManager.cache) {
                    preferencesManager.cache.filter { it.key.first == context }
                        .map { it.key.second to it.value }
                        .toMap()
                }
                "$context: ${formatMap(contextPreferences)}"
            }
        }
            |===========================================
            |${
            ApplicationSettingsAssembler.createMetrixConfiguration(null).let { metrixConfiguration ->
                """
                |metrix enabled: ${MetrixService.instance?.let { it.session != null }}
                |metrix operationals: ${MetrixService.instance?.flags?.operationals}
                |metrix navigationals: ${MetrixService.instance?.flags?.navigationals}
                |kinesis region: ${metrixConfiguration[IrisFixedConfigurationKey.METRIX_REGION]}
                |kinesis stream: ${metrixConfiguration[IrisFixedConfigurationKey.METRIX_STREAM_NAME]}
                """
            }.trimMargin()
        }
            |===========================================
            |${
            CapabilityDecisions.getInstance().let { capabilityDecisions ->
                capabilityDecisions::class.memberProperties.joinToString("\n") { property ->
                    try {
                        property.getter.isAccessible = true
                        "${property.name}: ${property.getter.call(capabilityDecisions)}"
                    } catch (e: Exception) {
                        "${property.name}: error"
                    }
                }
            }.ifEmpty { "error obtaining capabilities" }
        }
        """.trimMargin()
    }

    // endregion

    // region Service notification listener

    /**
     * Called when some service notifies a state change.
     */
    override fun onServiceNotification(serviceName: String, type: String) {
        // Dynamic configuration and user notifications both lead to the same full rebuild; any
        // other type is ignored.
        if (type == NotificationTypes.DynamicConfiguration.value) {
            refreshDebugText()
        } else if (type == NotificationTypes.User.value) {
            refreshDebugText()
        }
    }

    // endregion
}
