package tv.mirada.iris.presenters.profiles

import tv.mirada.iris.android.androidinterface.comms.profile.ProfileError

/**
 * Checks a profile name before it is sent: not blank, at most 20 characters, made of letters,
 * digits, spaces and . _ - only.
 */
object ProfileInputValidator {

    val namePattern = Regex("^[\\p{L}\\p{N} ._-]{1,20}$")

    /** Null when [name] is acceptable, otherwise why it is not. */
    fun validate(name: String): ProfileError? = when {
        name.isBlank() -> ProfileError.EMPTY_NAME
        !namePattern.matches(name) -> ProfileError.INVALID_NAME
        else -> null
    }
}
