package tv.mirada.iris.android.androidinterface.service

/**
 * Device label manager that keeps no labels.
 */
class DeviceLabelManagerDummy
