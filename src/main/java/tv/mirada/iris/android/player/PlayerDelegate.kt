package tv.mirada.iris.android.player

/**
 * Something a player is given to ask the app for (the display's aspect ratio, the licence URL).
 */
interface PlayerDelegate
