package tv.mirada.iris.android.bootstrap.comms.bootstrap

/**
 * The "DvbParams" section of a bootstrap. Nothing reads its values yet, so every instance is equal
 * to every other one.
 */
class DvbInstallationParams {
    override fun equals(other: Any?): Boolean = other is DvbInstallationParams

    override fun hashCode(): Int = DvbInstallationParams::class.java.name.hashCode()

    override fun toString(): String = "DvbInstallationParams{}"
}
