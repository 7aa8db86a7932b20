package tv.mirada.iris.android.player

import tv.mirada.iris.android.androidcomponents.player.MasterTokenProviderImpl
import tv.mirada.iris.android.androidinterface.service.PlayableService

/**
 * Gives the player what it needs to ask for DRM licences: the playable service and the master
 * token.
 */
class LicenseURLProviderDelegate(
    private val playableService: PlayableService?,
    private val masterTokenProvider: MasterTokenProviderImpl
) : PlayerDelegate
