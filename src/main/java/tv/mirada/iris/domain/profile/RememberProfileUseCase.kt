package tv.mirada.iris.domain.profile

import tv.mirada.iris.android.androidinterface.service.RememberProfileStorage

/**
 * Whether the chosen profile is remembered, so that profile selection is skipped next time.
 */
class RememberProfileUseCase(private val storage: RememberProfileStorage) {

    fun shouldRemember(): Boolean = storage.isRememberProfile()

    fun remember(remember: Boolean) {
        storage.setRememberProfile(remember)
    }
}
