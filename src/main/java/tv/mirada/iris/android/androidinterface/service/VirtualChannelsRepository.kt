package tv.mirada.iris.android.androidinterface.service

/**
 * Source of the virtual (promotional) channels. No channel is read through it yet.
 */
interface VirtualChannelsRepository
