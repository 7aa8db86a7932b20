package tv.mirada.iris.android.androidinterface.comms.elements.virtualchannels

/**
 * Retrofit service of the virtual (promotional) channels client. No request is made through it
 * yet.
 */
interface VirtualChannelRetrofitService
