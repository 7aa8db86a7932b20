package tv.mirada.iris.android.androidinterface.service

/**
 * How soon a node is enriched: at once for what is on screen, slowly in the background.
 */
enum class Priority {
    IMMEDIATE,
    SLOW
}
