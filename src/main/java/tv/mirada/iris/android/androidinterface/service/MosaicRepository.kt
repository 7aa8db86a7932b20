package tv.mirada.iris.android.androidinterface.service

/**
 * The mosaic data of the platform, loaded with [Service.loadFromDisk].
 */
interface MosaicRepository
