package tv.mirada.iris.android.androidinterface.comms.download

/**
 * State of an offline download. Saved by name, so renaming a constant breaks stored lists.
 */
enum class DownloadStatus {
    QUEUED,
    DOWNLOADING,
    PAUSED,
    STOPPED,
    COMPLETED,
    FAILED,
    CANCELLED
}
