package tv.mirada.iris.android.androidinterface.model

/**
 * storeId is the store's code for the package; null means it needs no store purchase.
 */
data class ElementsCorePackage(
        val id: String,
        val name: String,
        val type: PackageLevelType,
        val level: Int?,
        val context: String?,
        val image: URLImageLocator?,
        val hideLogo: Boolean,
        @JvmField val storeId: String? = null
)
