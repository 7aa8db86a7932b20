package tv.mirada.iris.presenters

/**
 * Marks a presenter whose content comes from the partner app's discovery data.
 */
interface NetflixDETPresenter
