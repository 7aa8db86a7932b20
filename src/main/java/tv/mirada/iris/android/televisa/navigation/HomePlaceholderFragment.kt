package tv.mirada.iris.android.televisa.navigation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.domain.user.LogoutUseCase
import tv.mirada.iris.screens.settings.views.CloseSessionButtonView

/**
 * A placeholder for the home screen until the home pages come into the app: it shows the name of
 * the user who is logged in and the close-session button. Logging out brings back the log-in
 * screen (ApplicationActivity follows the user service).
 */
class HomePlaceholderFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home_placeholder, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val user = AndroidIrisInterface.userService?.currentUser
        val name = user?.name?.takeIf { it.isNotEmpty() } ?: user?.username.orEmpty()
        view.findViewById<TextView>(R.id.home_user_name).text = getString(R.string.home_placeholder_user, name)

        val closeSession = CloseSessionButtonView(requireContext())
        view.findViewById<FrameLayout>(R.id.home_close_session_container).addView(closeSession)
        closeSession.getButton()?.setOnClickListener {
            // As the settings screen does it.
            LogoutUseCase()
                .apply {
                    userService = AndroidIrisInterface.userService
                }.let {
                    it.userService?.logout()
                }
        }
    }
}
