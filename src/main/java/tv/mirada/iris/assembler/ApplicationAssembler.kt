package tv.mirada.iris.assembler

import tv.mirada.iris.android.televisa.navigation.HandheldWireframe

/**
 * Builds what the screens of ApplicationActivity use to lead on to other screens.
 */
class ApplicationAssembler {

    /**
     * [onClose] runs once the wireframe has left its screen for another.
     */
    fun createHandheldWireframe(onClose: () -> Unit): HandheldWireframe {
        return HandheldWireframe(onClose)
    }
}
