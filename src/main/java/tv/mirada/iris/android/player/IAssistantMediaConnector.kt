package tv.mirada.iris.android.player

/**
 * Connects a player to the voice assistant's media controls.
 */
interface IAssistantMediaConnector
