package tv.mirada.iris.android.player.downloads

/**
 * The download log of IrisDownloadHelper. What it writes is decided by the helper's native code;
 * nothing outside it calls the logger.
 */
class IrisDownloadLogger
