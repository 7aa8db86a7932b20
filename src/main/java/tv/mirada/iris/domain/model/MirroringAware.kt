package tv.mirada.iris.domain.model

/**
 * Content that can forbid screen mirroring while it plays.
 */
interface MirroringAware {
    val isMirroringBlocked: Boolean
}
