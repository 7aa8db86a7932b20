package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.model.IrisPlatform

/**
 * Whether the app may control (and play on) the user's set-top box: the platform names a remote
 * control connection mode for it.
 */
class RemoteControlUseCase(private val platform: IrisPlatform?) {

    fun isRemoteControlEnabled(): Boolean = !platform?.settings?.connectionMode.isNullOrBlank()
}
