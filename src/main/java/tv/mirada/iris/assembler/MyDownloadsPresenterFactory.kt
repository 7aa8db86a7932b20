package tv.mirada.iris.assembler

/**
 * The configuration that MyDownloadsFragment hands its presenter. Nothing of the screen is
 * configurable here: it holds no settings.
 */
class MyDownloadsPresenterFactory
