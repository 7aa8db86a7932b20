package tv.mirada.iris.screens.profiles.view

import androidx.fragment.app.Fragment

/**
 * The profile management page of the settings (ManageProfilePresenter). The settings screen only
 * tells it apart by its type; its content is not in this build.
 */
class ManageProfileFragmentHandheld : Fragment()
