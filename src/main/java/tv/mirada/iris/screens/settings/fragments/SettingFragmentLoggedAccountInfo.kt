/*
 * Shows the logged-in user's account details: the view is inflated from a layout, then filled once
 * in onViewCreated from the current user of the user service.
 */
package tv.mirada.iris.screens.settings.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.inspire.izzigo.R

/**
 * The account page of the settings: the logged-in user's name, e-mail and subscriber id.
 */
class SettingFragmentLoggedAccountInfo : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_setting_account_info, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val user = AndroidIrisInterface.userService?.currentUser
        // The username falls back to the user's name. With no user service or no current user,
        // every field is set to an empty string.
        view.findViewById<TextView>(R.id.account_info_username).text = user?.username ?: user?.name ?: ""
        view.findViewById<TextView>(R.id.account_info_email).text = user?.email ?: ""
        view.findViewById<TextView>(R.id.account_info_subscriber).text = user?.subscriberId ?: ""
    }
}
