package tv.mirada.iris.android.androidinterface.service

/**
 * What the app is doing; the polling services refresh at a rate set per status.
 */
enum class ApplicationStatus {
    ACTIVE,
    INACTIVE,
    BACKGROUND,
    STANDBY
}
