package tv.mirada.iris.android.androidinterface.service

/**
 * Stands in for VirtualChannelsService when the platform has no virtual channels: it holds no
 * data source and offers no channels.
 */
class VirtualChannelsServiceStub : Service("VirtualChannelsService", 0), VirtualChannelsRepository
