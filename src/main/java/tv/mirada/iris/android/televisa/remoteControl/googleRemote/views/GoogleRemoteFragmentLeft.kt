/*
 * Shows the left part of the Google remote: a numpad plus guide and channel up/down buttons,
 * forwarding each tap to the container View given at construction. onViewCreated registers this
 * fragment as click and numpad listener, then calls refreshButtons(). refreshButtons() reads the
 * container's current Functionality and either disables the numpad or restores the numpad and
 * channel controls to full opacity. refreshState() runs the same refresh, so the container can
 * update this screen after a state change.
 */
package tv.mirada.iris.android.televisa.remoteControl.googleRemote.views

import android.os.Bundle
import android.view.View

import androidx.core.view.forEach
import androidx.fragment.app.Fragment

import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.remoteControl.customViews.NumPad
import tv.mirada.iris.android.televisa.remoteControl.googleRemote.contracts.GoogleParentRemoteToScreens
import tv.mirada.iris.android.televisa.remoteControl.googleRemote.contracts.GoogleRemoteContainerContract

class GoogleRemoteFragmentLeft(fragmentContainer: GoogleRemoteContainerContract.View) : Fragment(R.layout.new_remote_left_screen), View.OnClickListener, NumPad.NumPadListener, GoogleParentRemoteToScreens.LeftScreen {

    val containerView: GoogleRemoteContainerContract.View = fragmentContainer


    override fun refreshState() {
        refreshButtons()
    }
    /**
     * Ids without a branch, and a null view, fall through and are ignored. The numpad toggle goes
     * to the container, and the other three ids become NewRemoteButtons values.
     */
    override fun onClick(view: View?) {
        val call = view?.id
        when (call) {
            R.id.baseRemote1 -> {
                containerView.toggleNumPad()
            }

            R.id.remoteGoToGuide -> {
                containerView.onButtonPressed(GoogleRemoteContainerContract.NewRemoteButtons.GUIDE)
            }
            R.id.remoteChannelDown -> {
                containerView.onButtonPressed(GoogleRemoteContainerContract.NewRemoteButtons.CHANNEL_DOWN)

            }
            R.id.remoteChannelUp -> {
                containerView.onButtonPressed(GoogleRemoteContainerContract.NewRemoteButtons.CHANNEL_UP)

            }
        }

    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val numPad = view.findViewById<NumPad>(R.id.numPad)
        numPad?.setNumPadListener(this)

        view.findViewById<View>(R.id.remoteChannelDown)?.setOnClickListener(this)
        view.findViewById<View>(R.id.remoteChannelUp)?.setOnClickListener(this)
        view.findViewById<View>(R.id.remoteGoToGuide)?.setOnClickListener(this)
        view.findViewById<View>(R.id.baseRemote1)?.setOnClickListener(this)
        // Runs after the listeners are set, so the first drawn state already matches the
        // container's Functionality.
        refreshButtons()
    }

    fun refreshButtons() {
        // view is null before onViewCreated and after the view is destroyed. numPad is then null
        // and the refresh changes nothing.
        val numPad = view?.findViewById<NumPad>(R.id.numPad)
        when (containerView.getFunctionality()) {
            GoogleRemoteContainerContract.Functionality.OTHERAPP -> {
                numPad?.disableButtons()
            }

            GoogleRemoteContainerContract.Functionality.DEBUG -> {
                numPad?.disableButtons()
            }

            else -> {
                // Restore the numpad and the channel controls to their normal look
                numPad?.let {
                    val layout = it.binding
                    layout.numPad.forEach { child ->
                        child.alpha = 1.0f
                    }
                    // INVISIBLE hides the info text and guide button while keeping their layout
                    // space; the channel controls get full opacity back.
                    it.mListener.let { listener ->
                        listener.view?.findViewById<View>(R.id.remoteInfoText)?.visibility = View.INVISIBLE
                        listener.view?.findViewById<View>(R.id.remoteGoToGuide)?.visibility = View.INVISIBLE
                        listener.view?.findViewById<View>(R.id.remoteChannelDown)?.alpha = 1.0f
                        listener.view?.findViewById<View>(R.id.new_remote_channel)?.alpha = 1.0f
                        listener.view?.findViewById<View>(R.id.remoteChannelUp)?.alpha = 1.0f
                    }
                }

            }
        }

    }
}
