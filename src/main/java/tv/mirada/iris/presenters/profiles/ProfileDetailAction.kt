package tv.mirada.iris.presenters.profiles

/**
 * What a profile's settings screen asks of ProfileDetailPresenter.
 */
sealed class ProfileDetailAction {

    /** Shows the profile with [profileId] (the active one when null); [refresh] reloads the list first. */
    data class StartView(val profileId: String?, val refresh: Boolean) : ProfileDetailAction()

    /** Renames the profile shown. */
    data class ChangeProfileName(val name: String) : ProfileDetailAction()
}
