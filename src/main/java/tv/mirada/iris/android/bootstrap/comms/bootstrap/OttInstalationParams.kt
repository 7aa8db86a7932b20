package tv.mirada.iris.android.bootstrap.comms.bootstrap

/**
 * The "OttParams" section of a bootstrap. Nothing reads its values yet, so every instance is equal
 * to every other one.
 */
class OttInstalationParams {
    override fun equals(other: Any?): Boolean = other is OttInstalationParams

    override fun hashCode(): Int = OttInstalationParams::class.java.name.hashCode()

    override fun toString(): String = "OttInstalationParams{}"
}
