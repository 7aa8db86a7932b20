package tv.mirada.iris.android.televisa.remoteControl.oldRemote.wireframe

import androidx.fragment.app.Fragment
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.Recording
import tv.mirada.iris.assembler.Assemblers

/**
 * Where the remote control screen ([fragment]) leads: the details of what the box plays, and back.
 */
class RemoteControlWireframe(private val fragment: Fragment) {

    /**
     * The details screen of [content] ([recording]'s content when there is no content).
     */
    fun openDetails(content: Content?, recording: Recording?) {
        val contentId = content?.id ?: recording?.contentId ?: return
        Assemblers.navigationManager.openDetails(contentId, content?.title, recording?.eventId, null, null)
    }

    /**
     * Leaves the remote control screen, when it is still shown.
     */
    fun close() {
        if (fragment.isAdded) Assemblers.navigationManager.goBack()
    }
}
