package tv.mirada.iris.presenters

interface NetflixContract {

    interface View

    interface Presenter {
        /** Opens the partner app, or its store page when it isn't installed. */
        fun launchNetflix()
    }

    interface Wireframe {
        fun openTitle(assetId: String)
    }
}
