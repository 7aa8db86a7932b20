package tv.mirada.iris.presenters.profiles

/**
 * The welcome screen shown after log-in.
 */
interface WelcomeProfileContract {

    interface Wireframe {
        /** Opens the profile selection. */
        fun showSelectProfile()

        fun closeWelcome()
    }
}
