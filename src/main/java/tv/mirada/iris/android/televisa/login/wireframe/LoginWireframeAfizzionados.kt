package tv.mirada.iris.android.televisa.login.wireframe

import androidx.fragment.app.Fragment

import tv.mirada.iris.android.televisa.navigation.HandheldWireframe
import tv.mirada.iris.assembler.ApplicationAssembler

/**
 * The log-in screen's wireframe when CapabilityDecisions.isAfizzionadosEnabled(): it leads where
 * the handheld one does.
 */
class LoginWireframeAfizzionados(
    fragment: Fragment,
    assembler: ApplicationAssembler,
    handheldWireframe: HandheldWireframe
) : LoginWireframeHandheld(fragment, assembler, handheldWireframe)
