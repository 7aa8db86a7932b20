package tv.mirada.iris.uiframework.domain

import tv.mirada.iris.android.androidinterface.model.Playable

/**
 * The stream chosen to play a content on this device, null when none of its streams plays here.
 */
class InfoPlayable(val playable: Playable?)
