package tv.mirada.iris.presenters

/**
 * An item that an ElementsProvider hands to its grid or strip.
 */
interface Node
