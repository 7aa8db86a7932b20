package tv.mirada.iris.domain

/**
 * Netflix promotions come per key and per image type.
 */
class NetflixPromotionsUseCase {

    /**
     * The kind of image a promotion is asked for. The names are also the keys of the cached
     * promotions, so renaming one drops what was cached under it.
     */
    enum class ImageType {
        BOXART,
        BACKGROUND,
        LOGO
    }
}
