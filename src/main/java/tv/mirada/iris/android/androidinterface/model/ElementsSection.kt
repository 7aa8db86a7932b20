package tv.mirada.iris.android.androidinterface.model

/**
 * One menu section. Each image has a URL and a local path; the paths are set once the image is
 * stored and cleared when it can't be. A "drawable://name" URL names a bundled drawable.
 */
data class ElementsSection(
        val ordinal: Int,
        var imagePath: String?,
        val imageUrl: String?,
        var focusedImagePath: String?,
        val focusedImageUrl: String?,
        var selectedImagePath: String?,
        val selectedImageUrl: String?,
        val title: String?,
        val select: ElementsSelectAction?,
        val remoteKey: RemoteKey?,
        val hideSectionName: Boolean,
        val packageId: String?,
        val parentalRating: Int?,
        val isAdult: Boolean
) {

    /**
     * A built-in section: no paths, no remote key, not adult.
     */
    constructor(
            id: Int,
            imageUrl: String? = null,
            title: String? = null,
            action: ElementsSelectAction? = null
    ) : this(id, null, imageUrl, null, null, null, null, title, action, null, false, null, null, false)

    val id: Int
        get() = ordinal

    /** The focused image, under the name the menu image download uses. */
    val backgroundUrl: String?
        get() = focusedImageUrl

    var backgroundPath: String?
        get() = focusedImagePath
        set(value) {
            focusedImagePath = value
        }

    /** The selected image, under the name the menu image download uses. */
    val logoUrl: String?
        get() = selectedImageUrl

    var logoPath: String?
        get() = selectedImagePath
        set(value) {
            selectedImagePath = value
        }

    val filePath: String?
        get() = imagePath

    val selectedFilePath: String?
        get() = selectedImagePath

    /** The drawable name of a "drawable://" imageUrl, else null. */
    val iconResource: String?
        get() = imageUrl.drawableName()

    /** The drawable name of a "drawable://" selectedImageUrl, else null. */
    val selectedIconResource: String?
        get() = selectedImageUrl.drawableName()

    private fun String?.drawableName(): String? =
            if (this != null && startsWith(DRAWABLE_SCHEME)) substring(DRAWABLE_SCHEME.length) else null

    enum class Type {
        HOME,
        LIVE,
        GUIDE,
        RENTALS,
        MYSTUFF,
        MYDOWNLOADS,
        SUBSCRIPTION,
        NETFLIX,
        PAYMENT
    }

    enum class RemoteKey

    companion object {
        private const val DRAWABLE_SCHEME = "drawable://"
    }
}
