package tv.mirada.iris.android.androidinterface.service

/**
 * Asks the data source whether profile creation should be skipped,
 * based on the active language and region.
 */
internal class SkipProfileCreation(private val service: ProfileService) : () -> Any? {

    override fun invoke(): Any? {
        val dataSource = service.dataSource
        val preferences = service.preferences
        // Both codes are uppercased before the lookup; a null language or region is passed on as
        // null, not as an empty string.
        return dataSource.shouldSkipProfileCreation(preferences.language()?.uppercase(), preferences.region()?.uppercase())
    }
}
