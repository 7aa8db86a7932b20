package tv.mirada.iris.presenters

/**
 * Opens the partner app for the screens that show its rows. An empty asset id asks the wireframe
 * for the app itself rather than one of its titles.
 */
class NetflixPresenter(
    val view: NetflixContract.View,
    private val wireframe: NetflixContract.Wireframe
) : NetflixContract.Presenter {

    override fun launchNetflix() {
        wireframe.openTitle(APP_HOME)
    }

    private companion object {
        const val APP_HOME = ""
    }
}
