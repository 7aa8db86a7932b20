package tv.mirada.iris.screens.settings.fragments

import androidx.fragment.app.Fragment

/**
 * The software licences page of the settings. The settings screen only tells it apart by its type (back key,
 * household PIN); its content is not in this build.
 */
class SoftwareLicensesFragment : Fragment()
