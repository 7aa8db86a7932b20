/*
 * Combines the left and middle remote screens in one layout by hosting a GoogleRemoteFragmentLeft
 * and a GoogleRemoteFragmentMiddle as child fragments, both built from the same container View.
 * refreshState() refreshes the buttons of both children, so one LeftScreen callback updates the
 * two screens.
 */
package tv.mirada.iris.android.televisa.remoteControl.googleRemote.views

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import java.util.Date

import tv.mirada.iris.android.androidinterface.model.Channel
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.androidinterface.model.PlaybackStatus
import tv.mirada.iris.android.androidinterface.model.Recording
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.remoteControl.googleRemote.contracts.GoogleParentRemoteToScreens
import tv.mirada.iris.android.televisa.remoteControl.googleRemote.contracts.GoogleRemoteContainerContract

import unnamed.BarClickListener

class GoogleRemoteFragmentLeftWithMiddle(fragmentContainer: GoogleRemoteContainerContract.View) :
    Fragment(R.layout.new_remote_left_with_middle_screen), GoogleParentRemoteToScreens.LeftScreen, GoogleParentRemoteToScreens.RightScreen {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Both children are created together with this fragment, so the instances placed in
     * onViewCreated are the ones refreshState() refreshes later.
     */
    val leftFragment = GoogleRemoteFragmentLeft(fragmentContainer)
    val middleFragment = GoogleRemoteFragmentMiddle(fragmentContainer)
    override fun refreshState() {
        // Calls refreshButtons directly; for the left child this is the same work its own
        // refreshState() does.
        leftFragment.refreshButtons()
        middleFragment.refreshButtons()
    }

    override fun showPlayback(
        playbackStatus: PlaybackStatus?,
        content: Content?,
        channel: Channel?,
        recording: Recording?,
        delivery: ContentDelivery?,
        position: Date?,
        appIsBackground: Boolean
    ) {
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //Aqui dejo mi LeftScreenFragment
        childFragmentManager.d().run {
            m(R.id.frameLayout1, leftFragment, null)
            e()
        }
        //Aqui dejo mi MiddleScreenFragment
        childFragmentManager.d().run {
            m(R.id.frameLayout2, middleFragment, null)
            e()
        }

        // There is no safe call here, so the layout must contain remoteTabletLayout or setting the
        // listener throws.
        view.findViewById<View>(R.id.remoteTabletLayout).setOnClickListener(BarClickListener(this, 4))
    }
}
