package tv.mirada.iris.android.androidcomponents.localnetwork

import tv.mirada.iris.android.androidinterface.service.RecordingRepository

/**
 * Tells the devices on the local network that the recordings of a device have changed.
 */
interface LocalNetworkDeviceRecordingsUpdater : RecordingRepository.RecordingsChangedMessageSender
