package tv.mirada.iris.domain.parental

/**
 * What parental control says of an asset: NONE, nothing applies; RESTRICTED, rated above the
 * profile's limit; ADULT, adult content that the profile may open with the PIN; ADULT_DISABLED,
 * adult content that the profile may not open at all.
 */
enum class BlockingStatus(
    /** True for every status but NONE. */
    val isBlocked: Boolean,
    /** True when the PIN unlocks the asset (RESTRICTED and ADULT). */
    val requiresPin: Boolean
) {
    NONE(false, false),
    RESTRICTED(true, true),
    ADULT(true, true),
    ADULT_DISABLED(true, false);

    /** True for NONE only. */
    val isAllowed: Boolean
        get() = !isBlocked
}
